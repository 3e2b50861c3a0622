/*
 * Base activity that wraps each screen's layout inside a shared layout holding a toolbar. It then
 * offers helpers that set that toolbar as the support action bar, add a custom view to it, or hand
 * it to ActionBarUtils. setContentView must run first, because it is where the toolbar field is
 * captured, and every other method dereferences that field. Each setup helper returns the same
 * toolbar so callers can adjust it further.
 */
package com.lantazo.ringme;

import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lantazo.ringagent.R;
import com.lantazo.utils.ActionBarUtils;
import com.lantazo.utils.localization.LocalizedActivity;

public class BaseToolbarActivity extends LocalizedActivity {
    /**
     * Stays null until setContentView runs.
     */
    private Toolbar toolbar;
    RelativeLayout customActionBarLayout;

    public void hideToolBar(){
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The base layout is inflated without a parent, and the screen's own layout is then
        // attached inside its content_frame, so the final tree is the base layout with the screen
        // content nested in it.
        LinearLayout fullLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_base_layout_without_drawer, null);
        FrameLayout frameLayout = (FrameLayout) fullLayout.findViewById(R.id.content_frame);
        getLayoutInflater().inflate(layoutResID, frameLayout, true);
        toolbar = (Toolbar)fullLayout.findViewById(R.id.toolbar);
        super.setContentView(fullLayout);
    }

    public void setTitleText(String title,int resId){
        // resId must name a TextView inside the toolbar, otherwise findViewById returns null and
        // setText throws.
        TextView titleText = (TextView)toolbar.findViewById(resId);
        titleText.setText(title);
    }

    public Toolbar setupCustomActionBar(AppCompatActivity activity, String title, int orientationVisibility_ll) {
        ActionBarUtils.setupCustomActionBar(activity, toolbar, title, orientationVisibility_ll);
        return toolbar;
    }
    public Toolbar setupCustomActionBarWithSearchEdittext(AppCompatActivity activity, String title, int orientationVisibility_ll,String hint, TextWatcher textWatcher) {
        ActionBarUtils.setupCustomActionBarWithSearchEdittext(activity, toolbar, title, orientationVisibility_ll, hint, textWatcher);
        return toolbar;
    }

    public Toolbar setupCustomActionBarWithTitle(AppCompatActivity activity, int layoutId, String title) {
        activity.setSupportActionBar(toolbar);
        ActionBar.LayoutParams params =	new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View customView = LayoutInflater.from(activity).inflate(layoutId, null);
        TextView actionbar_title = (TextView) customView.findViewById(R.id.actionbar_title);
        // Looked up in this activity's own view tree rather than in customView, so it is null
        // unless the current layout contains that id.
        customActionBarLayout = (RelativeLayout) findViewById(R.id.custom_actionbar_layout_main_RL);
        // Concatenating with an empty string turns a null title into the text "null" instead of
        // throwing.
        actionbar_title.setText(title+"");
        toolbar.addView(customView, params);
        return toolbar;
    }
    public Toolbar setupCustomActionBar(AppCompatActivity activity, String title, boolean show) {
        // When show is false nothing is configured and the toolbar is returned untouched.
        if(show)
            ActionBarUtils.setupCustomActionBar(activity, toolbar, title);
        return toolbar;
    }
    public Toolbar setupCustomActionBar(AppCompatActivity activity, int layoutId) {
        activity.setSupportActionBar(toolbar);
        ActionBar.LayoutParams params =	new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View customView = LayoutInflater.from(activity).inflate(layoutId, null);
        toolbar.addView(customView, params);
        return toolbar;
    }
}
