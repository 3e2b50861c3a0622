/*
 * An ImageView that forces matrix scaling and, once it holds a drawable, hands image placement to
 * a CropHelper built by the factory, which recomputes the transform on each setFrame outside edit
 * mode. Crop type and max height are read from styled attributes. After a ratio is set, the
 * measured height becomes the measured width times that ratio, capped at the max height or, when
 * that is zero, at display height minus toolbar height.
 */
package com.lantazo.widgets.MultiDimentionCropImage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lantazo.ring.CropImageStyleable;
import com.lantazo.utils.ActionBarUtils;
import com.lantazo.utils.AndroidAppUtils;

public class RingFeedImageView extends ImageView {

    private Context context;
    float ratio = 0.0f;
    boolean ratioSet=false;
    int cachedWidth=0;

    /* Cropping type */
    private int cropType = -1;


    /* Computes the crop transformation matrix */
    private CropHelper cropHelper;
    private int maxHeight = 0;

    public RingFeedImageView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
        this.context = context;
    }

    public RingFeedImageView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        initCropHelper();
    }

    private void initCropHelper() {
        // Overwrite scale type
        setScaleType(ScaleType.MATRIX);
        // With no drawable the helper stays null, and setFrame then skips the transform.
        if (getDrawable() != null) {
            cropHelper = new CropHelperFactory().getCropImage(
                    this);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                CropImageStyleable.civ_CropImageView);
        // Indexes are positions in the styleable array; absent attributes give -1 and 0.
        cropType = ta.getInt(0, -1);
        maxHeight = ta.getDimensionPixelSize(1, 0);
        ta.recycle();
    }

    public int getCropType() {

        return cropType;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call must run first so getMeasuredWidth holds this pass's width before setSize
        // replaces the height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setcWidth(getMeasuredWidth());
        setSize();
    }

    public void setCropType(int cropType) {

        this.cropType = cropType;
        // Enable drawing cache
        setWillNotCacheDrawing(false);
        requestLayout();
        invalidate();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {

        // Super runs first so the helper computes against the new bounds.
        boolean changed = super.setFrame(l, t, r, b);
        if (!isInEditMode() && cropHelper != null && getDrawable() != null) {
            cropHelper.computeImageTransformation();
        }
        return changed;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {

        super.setImageBitmap(bm);
        initCropHelper();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        super.setImageDrawable(drawable);
        initCropHelper();
    }

    @Override
    public void setImageResource(int resId) {

        super.setImageResource(resId);
        initCropHelper();
    }

    @Override
    public void setMaxHeight(int maxHeight) {

        this.maxHeight = maxHeight;
        // Enable drawing cache
        setWillNotCacheDrawing(false);
        requestLayout();
        invalidate();
    }

    public void setRatio(float ratio) {
        this.ratio=ratio;
        ratioSet=true;
        // Before the first measure cachedWidth is 0 and setSize does nothing, so requestLayout
        // lets onMeasure apply the ratio.
        setSize();
        requestLayout();
    }
    public void setSize() {
        if(ratioSet && cachedWidth>0) {
             // Example: width 1080 and ratio 0.5625 give 607, which a maxHeight of 500 cuts to
             // 500.
             int tHeight = (int) (cachedWidth * ratio);
            int mHeight=maxHeight;
            // A zero maxHeight, the attribute default, means the cap is derived from the screen
            // instead.
            if(mHeight==0){
                mHeight= AndroidAppUtils.getDeviceDisplay(context).getHeight() - ActionBarUtils.getTotalToolBarViewHeight(context);
            }
            if(tHeight>mHeight){
                tHeight=mHeight;
            }
            setMeasuredDimension(cachedWidth, tHeight);

        }
    }
    public void setcWidth(int cWidth) {
           cachedWidth=cWidth;
    }
}
