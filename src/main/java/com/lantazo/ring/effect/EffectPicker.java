/*
 * Builds a horizontal strip of effect previews from one source image and reports the chosen effect
 * type to an ImageEffectListener. generateThumb inflates one item per entry in effectTypes,
 * shrinks the source to 125×125, filters each copy through FilterManager with the picker's
 * RenderScript context, and wires up a click handler. That handler uses selectedIndex and the
 * thumbs list to move the orange highlight and centre the chosen item. The RenderScript context
 * follows window attachment: removing the picker from its parent destroys it, and adding the
 * picker back creates a new one.
 */
package com.lantazo.ring.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Type;

import com.lantazo.ring.App;
import com.lantazo.ring.camera.filter.FilterManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class EffectPicker extends LinearLayout {

    LayoutInflater inflater;
    ArrayList<EffectPicker.EffectThumb> thumbs;
    // effect type ids passed to FilterManager.applyFilter
    int[] effectTypes = new int[]{0, 1, 2, 3, 4, 5, 6, 8};

    private int currentEffect = effectTypes[0];

    Bitmap[] thumbBitmaps = new Bitmap[this.effectTypes.length];
    LinearLayout container;
    ImageEffectListener listener;
    Context context;
    private RenderScript renderScript = null;
    Allocation allocation;
    HorizontalScrollView scrollView;
    /**
     * Index into effectTypes and thumbs of the highlighted item. It starts at 0, although no item
     * is highlighted until a click.
     */
    int selectedIndex =0;

    public EffectPicker(final Context context, ImageEffectListener listener) {
        super(context);
        thumbs = new ArrayList<>();
        thumbBitmaps = new Bitmap[this.effectTypes.length];
        renderScript = null;
        selectedIndex = 0;
        this.context = context;
        this.listener = listener;
        setUpViews();
    }

    private void setUpViews() {
        inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        renderScript = RenderScript.create(App.getContext());
        LinearLayout.inflate(getContext(), R.layout.image_edit_view_new, this);
        container = (LinearLayout) findViewById(R.id.containerOfEffectsView);
        scrollView = (HorizontalScrollView)findViewById(R.id.effect_scrollview);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreates the context that onDetachedFromWindow destroyed, so a picker added back to a
        // layout can filter again.
        if (renderScript == null) {
            renderScript = RenderScript.create(App.getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    private final void scrollToView(final HorizontalScrollView scrollView, final View view) {
        // Center the view inside the scroll view
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final int left = view.getLeft();
                final int right = view.getRight();
                final int width = scrollView.getWidth();
                // Scroll x is the view's centre minus half the viewport. For example, left 300,
                // right 425 and width 400 give (725 − 400) / 2 = 162, which puts the item in the
                // middle.
                scrollView.smoothScrollTo((left + right - width) / 2, 0);
            }
        });
    }

    private void applyThumbEffect(final Bitmap thumb, final ImageView thumbView, final int effect) {
        Bitmap bitmap = thumb;

        Type.Builder typeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
        typeBuilder.setX(bitmap.getWidth());
        typeBuilder.setY(bitmap.getHeight());
        // Each call overwrites the shared allocation field, and the runnable reads that field when
        // it runs. When called on the UI thread, runOnUiThread runs the task at once, so the field
        // still holds this thumb's pixels.
        allocation = Allocation.createTyped(renderScript, typeBuilder.create(), Allocation.MipmapControl.MIPMAP_NONE, 0);
        allocation.copyFrom(bitmap);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // FilterManager is set up and torn down once per thumb, with 0.0f as the value.
                FilterManager.applyFilter(allocation, thumb, context, effect, renderScript, 0.0f);
                thumbView.setImageBitmap(thumb);
                FilterManager.destroyFilter();
            }
        });
    }

    private static Bitmap createThumbnail(Bitmap bitmap, int width, int height) {
        // Scales and centre-crops to exactly width × height, so a non-square source loses its
        // edges.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    public void generateThumb(Bitmap tempThumb) {

        final Bitmap thumb = tempThumb;
        thumbs = new ArrayList<>();
        for (int i = 0; i < this.effectTypes.length; i++) {
            final EffectThumb item = new EffectThumb();
            item.view = inflater.inflate(R.layout.image_effect, null);
            item.icon = (ImageView) item.view.findViewById(R.id.thumb_image_view);
            item.background = (RelativeLayout) item.view.findViewById(R.id.backgroundLayout);
            item.background.setBackgroundColor(Color.TRANSPARENT);
            // Item i keeps id i, and the click handler uses that id to index both effectTypes and
            // thumbs, so the list order must match effectTypes.
            item.setId(i);
            container.addView(item.view);

            thumbBitmaps[i] = createThumbnail(thumb, 125, 125);
            // The unfiltered thumbnail is set first, and applyThumbEffect then sets the same view
            // again after filtering.
            item.icon.setImageBitmap(thumbBitmaps[i]);
            applyThumbEffect(thumbBitmaps[i], item.icon, this.effectTypes[i]);

            item.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int prevSelectedIndex = selectedIndex;
                    selectedIndex = item.getId();
                    // Clicking the already selected index, including index 0 before any other
                    // click, skips the listener and the highlight change; it only reselects the
                    // item and scrolls to it.
                    if (prevSelectedIndex != selectedIndex) {
                        currentEffect = effectTypes[selectedIndex];
                        listener.onImageEffectChangeListner( currentEffect);
                        item.background.setBackgroundColor(getResources().getColor(R.color.rng_orange));
                        // prevSelectedIndex was read before selectedIndex changed, so this clears
                        // the old item after the new one is coloured.
                        thumbs.get(prevSelectedIndex).background.setBackgroundColor(Color.TRANSPARENT);
                    }
                    thumbs.get(selectedIndex).icon.setSelected(true);
                    scrollToView(scrollView, thumbs.get(selectedIndex).view);
                }
            });

            thumbs.add(item);
        }
    }

    /**
     * Per-item view handles, with id set by generateThumb to the item's position.
     */
    public class EffectThumb {
        View view;
        ImageView icon;
        RelativeLayout background;
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        int id;
    }


}
