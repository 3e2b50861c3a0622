/*
 * Shows a web page under a title inside a bottom sheet, and dismisses the sheet once it is dragged
 * to the hidden state. setupDialog inflates the sheet's layout, makes it the dialog content and
 * attaches a callback to the sheet's BottomSheetBehavior. onActivityCreated then reads the URL and
 * title from the arguments, binds the views in that layout and loads the page. The order matters
 * because bindViews works on rootView, so setupDialog must have run first. The progress bar stays
 * visible until the WebView reports that the page has finished loading.
 */
package app.live.ambassador;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.facebook.ads.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class HelpWebSheet extends BottomSheetDialogFragment {
    /**
     * Argument keys for the page address and the title text; both are read in onActivityCreated.
     */
    public static String URL_KEY = "http_url";
    public static String TITLE_KEY = "title";
    WebView webView;
    ProgressBar progressBar;
    Activity hostActivity;
    String url;
    String title;
    View rootView;
    private TextView titleView;

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        webView = view.findViewById(com.lantazo.ringagent.R.id.help_view);
        titleView = view.findViewById(com.lantazo.ringagent.R.id.title_);
    }

    /**
     * Shows the stored title, configures the WebView with JavaScript on, smaller text and no zoom,
     * then loads the given URL.
     */
    private void loadPage(String url) {
        titleView.setText(title);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Checked because findViewById returns null when the layout has no view with that
                // id.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects the arguments to have been set, with URL_KEY and TITLE_KEY, before the sheet is
        // shown.
        Bundle bundle = getArguments();
        url = bundle.getString(URL_KEY);
        // The title read from the arguments is kept and shown by loadPage
        title = bundle.getString(TITLE_KEY);
        bindViews(rootView);
        loadPage(url);

    }


    @Override
    public void onAttach(Context context) {
        hostActivity = getActivity();
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflating only while rootView is null lets a repeated setupDialog reuse the same view,
        // and the window animation is set only on that first pass.
        if (rootView == null) {
            rootView = View.inflate(getContext(), com.lantazo.ringagent.R.layout.live_star_info_layout, null);
            getDialog().getWindow().getAttributes().windowAnimations = com.lantazo.ringagent.R.style.DialogAnimation;
        }
        dialog.setContentView(rootView);
        // After setContentView the root's parent is the bottom sheet container, whose
        // CoordinatorLayout params carry the sheet's behavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                ((View) rootView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }

    }

    /**
     * Created along with the instance, so it already exists when setupDialog attaches it.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Reaching the hidden state, for example by a downward swipe, is turned into a
            // dismissal of the whole fragment.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };
}
