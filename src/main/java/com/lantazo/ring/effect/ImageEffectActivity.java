/*
 * Runs the edit screen. It decodes the image and shows it in a DrawableImageView for painting and
 * erasing, and lets the user switch among a color picker, a brush picker, an effect strip and a
 * brightness bar. Picker choices come back through the ImageEffectListener and SeekBar callbacks.
 * Effect and brightness changes go through processImage, which filters with FilterManager using
 * the shared allocation and RenderScript context. Done either writes the canvas to a JPEG or
 * returns the incoming path, and onDestroy frees the bitmaps, the allocation and the context.
 */
package com.lantazo.ring.effect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RSRuntimeException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Type;

import com.lantazo.photolab.CustomViews.DrawableImageView;
import com.lantazo.ring.App;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.camera.filter.FilterManager;
import com.lantazo.ringagent.R;

import app.chat.ChatUtils;

import com.lantazo.utils.localization.LocalizedActivity;

import java.io.FileOutputStream;

/**
 * Screen for painting, erasing, filtering and brightening one image. The path arrives in
 * "image_path_for_effect" and is returned in the same extra, always with "is_edited" set to true,
 * unless the edited image could not be saved.
 */
public class ImageEffectActivity extends LocalizedActivity implements View.OnClickListener,ImageEffectListener, SeekBar.OnSeekBarChangeListener {

    DrawableImageView paintCanvas;
    ImageView undoButton,redoButton;
    String imagePath;
    Bitmap originalBitmap,editedBitmap,effectBitmap;
    LinearLayout toolContainer;
    ColorPicker colorPicker;
    BrushPicker brushPicker;
    EffectPicker effectPicker;
    RelativeLayout brightnessBar;
    int paintColor,brushSize;
    boolean erasing = false;
    ImageView backButton;
    TextView doneButton;
    SeekBar seekBar;

    Allocation allocation;
    private RenderScript renderScript = null;
    /**
     * True until makeRenderScript first fills allocation; onDestroy sets it back.
     */
    boolean needsAllocation = true;
    /**
     * Set by processImage. Together with paintCanvas.isEditing(), it decides whether Done writes a
     * new file.
     */
    private boolean effectApplied = false;

    /**
     * Flips on each effect-tool click, so clicks alternate between showing and hiding the effect
     * strip.
     */
    private boolean thumbsVisible = false;

    private boolean fromChat = false;

    float progress = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_doodle_view);
        bindViews();
        imagePath = getIntent().getStringExtra("image_path_for_effect");
        fromChat = getIntent().getBooleanExtra("ex_from_chat", false);
        effectApplied = false;
        // A null decode ends the screen with a toast in the else branch below.
        originalBitmap = ShareHelper.decodeFile(imagePath);
        if(originalBitmap!=null){
            ShareHelper.debugLog("ImageEffectActivity", "originalBitmap>>>originalBitmap hight:"+originalBitmap.getHeight()+":width:"+originalBitmap.getWidth());
            // Portrait images fill the height and wrap the width, while wider or square ones fill
            // the width. So 1080×1920 takes the first branch and 1000×1000 the second.
            if(originalBitmap.getHeight()>originalBitmap.getWidth()){
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
                paintCanvas.setLayoutParams(parms);
            }
            else{
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                paintCanvas.setLayoutParams(parms);
            }
            paintCanvas.setImageBitmap(originalBitmap);
            // Replaces originalBitmap with the bitmap held by the view's drawable, which later
            // copies, thumbnails and the brightness copy all start from.
            originalBitmap = ((BitmapDrawable) paintCanvas.getDrawable()).getBitmap();
            paintCanvas.initDrawCanvas(originalBitmap);
            if(colorPicker==null){
                colorPicker=new ColorPicker(this,this);
            }
            erasing = false;
            // Paint mode with the color picker's defaults is active from the start, before any
            // tool is opened.
            paintColor = colorPicker.getReturnColor();
            brushSize = colorPicker.getStokeWidth();

            paintCanvas.setDrawingState(true);
            ShareHelper.debugLog("Image_effect", "initPaintCanvas:"+paintColor+":"+brushSize+":isEraseValue:"+ erasing);
            paintCanvas.setPresentColor(paintColor); //default color
            paintCanvas.setStokeWidth(brushSize); // default width
            paintCanvas.setErase(erasing);
            // processImage filters with this context, so the screen closes if the context can't be
            // created.
            try {
                renderScript = RenderScript.create(App.getContext());
            } catch (RSRuntimeException e) {
                e.printStackTrace();
                Toast.makeText(App.getContext(), getString(R.string.failed_to_add_effect), Toast.LENGTH_SHORT).show();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(App.getContext(), getString(R.string.failed_to_add_effect), Toast.LENGTH_SHORT).show();
                finish();
            }

        }
        else {
            Toast.makeText(App.getContext(), getString(R.string.failed_to_add_effect), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void bindViews() {
        paintCanvas = (DrawableImageView)findViewById(R.id.imagePrev);
        undoButton= (ImageView) findViewById(R.id.undo);
        redoButton= (ImageView)findViewById(R.id.redo);
        toolContainer = (LinearLayout)findViewById(R.id.effect_view_add_layout);
        seekBar = (SeekBar) findViewById(R.id.media_controller_progress);
        seekBar.setOnSeekBarChangeListener(this);
        ((ImageButton)findViewById(R.id.paintEdit)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.eraserEdit)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.imageEdit)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.lightEdit)).setOnClickListener(this);
        brightnessBar = (RelativeLayout)findViewById(R.id.imageBrightnessBarContainer);

        backButton = (ImageView)findViewById(R.id.back_button);
        doneButton = (TextView) findViewById(R.id.edit_image_done);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
    }

    private void initPaintCanvas() {

        if(originalBitmap!=null){
            // Hides the open picker after each color or brush choice, then pushes the current
            // color, width and eraser flag to the canvas.
            toolContainer.setVisibility(View.GONE);
            paintCanvas.setDrawingState(true);
            ShareHelper.debugLog("Image_effect", "initPaintCanvas:"+paintColor+":"+brushSize+":isEraseValue:"+ erasing);
            paintCanvas.setPresentColor(paintColor);
            paintCanvas.setStokeWidth(brushSize);
            paintCanvas.setErase(erasing); //istrue for eraser
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                finish();
                break;
            case R.id.edit_image_done:
                ShareHelper.debugLog("ImageEffectActivity","edit_image_done>>" + effectApplied+" : " + paintCanvas.isEditing());
                // Without an effect or canvas edits, nothing is written and the incoming path goes
                // back unchanged.
                if(effectApplied || paintCanvas.isEditing()) {
                    saveEditedImage();
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("image_path_for_effect", imagePath);
                    intent.putExtra("is_edited", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
                break;
            case R.id.paintEdit:
                // Each tool clears toolContainer first, so only one picker is shown at a time.
                // Removing EffectPicker this way also detaches it from the window and destroys its
                // own RenderScript context.
                toolContainer.removeAllViews();
                brightnessBar.setVisibility(View.GONE);
                if(colorPicker==null){
                    colorPicker=new ColorPicker(this,this);
                }
                erasing = false;
                // These values reach the canvas only through initPaintCanvas, which runs when the
                // picker reports a color.
                paintColor = colorPicker.getReturnColor();
                brushSize = colorPicker.getStokeWidth();
                ShareHelper.debugLog("Image_effect", "currentColor:"+paintColor);
                toolContainer.setVisibility(View.VISIBLE);
                toolContainer.addView(colorPicker);
                break;
            case R.id.redo:
                    paintCanvas.showPrevious();
                break;
            case  R.id.undo:
                    paintCanvas.clearPrevious();
                break;
            case R.id.eraserEdit:
                toolContainer.removeAllViews();
                brightnessBar.setVisibility(View.GONE);
                if(brushPicker==null){
                    brushPicker=new BrushPicker(this,this);
                }
                // The eraser flag reaches the canvas on the next onBrushChangeListener call.
                erasing = true;
                toolContainer.setVisibility(View.VISIBLE);
                toolContainer.addView(brushPicker);
                break;
            case R.id.imageEdit:
                toolContainer.removeAllViews();
                brightnessBar.setVisibility(View.GONE);
                if(effectPicker==null){
                    effectPicker=new EffectPicker(this,this);
                    // Thumbs are generated once, from originalBitmap, when the picker is first
                    // created; later clicks reuse them.
                    effectPicker.generateThumb(originalBitmap);
                }

                toolContainer.setVisibility(View.VISIBLE);
                toolContainer.addView(effectPicker);

                // The first click shows the strip, the next hides it, and so on; the picker is
                // added back either way.
                if(!thumbsVisible) {
                    effectPicker.setVisibility(View.VISIBLE);
                }else {
                    effectPicker.setVisibility(View.GONE);
                }
                thumbsVisible = !thumbsVisible;

                break;
            case R.id.lightEdit:
                paintCanvas.setDrawingCacheEnabled(true);
                // A fresh copy is made each time the tool opens. makeRenderScript fills allocation
                // only if it has not been filled yet.
                effectBitmap = originalBitmap.copy(originalBitmap.getConfig(), false);
                if(effectBitmap!=null){
                    makeRenderScript(effectBitmap);
                }
                brightnessBar.setVisibility(View.VISIBLE);
                toolContainer.setVisibility(View.GONE);
                break;
        }
    }
    private void saveEditedImage() {
        paintCanvas.setDrawingCacheEnabled(true);
        boolean saved = false;

        try {
            // Reads the canvas through its drawing cache, which is enabled just above and disabled
            // right after the copy.
            Bitmap bmp = paintCanvas.getDrawingCache();
            bmp = Bitmap.createBitmap(bmp);
            paintCanvas.setDrawingCacheEnabled(false);
            if (fromChat) {
                // Chat edits go to a new file name from ChatUtils; otherwise the file at imagePath
                // is overwritten.
                imagePath = ChatUtils.getImageFileNameForEffect();
            }
            ShareHelper.debugLog("FILE_DOWNLOAD", "filePath getImageFileNameForEffect:"+imagePath);
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                // saved records only whether JPEG encoding at quality 100 reported success.
                // try-with-resources closes the stream even if compress throws.
                saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
            bmp.recycle();
            // A throw here comes after saved is set, so the finally block still returns the new
            // path as the result.
            ImageUtils.addPictureToGallery(this,imagePath);
        }
        catch (RuntimeException ex){

        }catch (Exception ex){

        }
        finally {
            // Runs whether or not writing succeeded, so the screen always closes. Only a written
            // file is returned as the result; otherwise the failure is shown.
            if (saved) {
                Intent intent = new Intent();
                intent.putExtra("image_path_for_effect", imagePath);
                intent.putExtra("is_edited", true);
                setResult(RESULT_OK, intent);
            } else {
                Toast.makeText(App.getContext(), getString(R.string.failed_to_add_effect), Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    public void makeRenderScript(Bitmap bitmap) {
        // Only the first call creates and fills allocation, sized to that bitmap. Later calls
        // leave it holding the first bitmap's pixels until onDestroy resets needsAllocation.
        if(needsAllocation) {
            needsAllocation = false;
            Type.Builder typeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
            typeBuilder.setX(bitmap.getWidth());
            typeBuilder.setY(bitmap.getHeight());
            allocation = Allocation.createTyped(renderScript, typeBuilder.create(), Allocation.MipmapControl.MIPMAP_NONE, 0);
            allocation.copyFrom(bitmap);
        }
    }
    @Override
    protected void onDestroy() {
        if (editedBitmap != null) {
            editedBitmap.recycle();
        }
        editedBitmap = null;
        if (effectBitmap != null) {
            effectBitmap.recycle();
        }
        effectBitmap = null;
        // The allocation is destroyed before the RenderScript context that created it.
        if (allocation != null) {
            allocation.destroy();
            allocation = null;
        }
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }

        // Reset so that a later makeRenderScript call builds a fresh allocation.
        needsAllocation = true;
        super.onDestroy();
    }

    @Override
    public void onBrushChangeListener(int brushValue) {
        // From BrushPicker; sets the stroke width for the canvas in both paint and eraser modes.
        brushSize = brushValue;
        initPaintCanvas();
    }
    @Override
    public void onColorChangeListener(int color) {
        paintColor=color;
        initPaintCanvas();
    }

    @Override
    public void onImageEffectChangeListner(int effectType) {
        // Copies originalBitmap afresh on each pick, as the bitmap that processImage filters and
        // displays.
        editedBitmap = originalBitmap.copy(originalBitmap.getConfig(), false);
        ShareHelper.debugLog("Image_Effect", "onImageEffectChangeListner:"+effectType+":resizedBitmap"+editedBitmap);
        if (editedBitmap != null) {
            makeRenderScript(editedBitmap);
            processImage(editedBitmap, effectType, 0.0f);
        }
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Maps progress to a brightness offset: 0 gives −1.0, 50 gives −0.5 and 100 gives 0.0. It
        // filters effectBitmap, which the light tool sets when it shows this bar.
        this.progress = (progress / 100F) + -1;
            // 7 is the brightness effect type
            processImage (effectBitmap, 7, this.progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void processImage(final Bitmap bitmap, final int effectType, final float value){
        // Runs at once when already on the UI thread, which is where the picker and seek-bar
        // callbacks arrive.
        ImageEffectActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Marks the image as changed, so Done writes the canvas to a file.
                effectApplied = true;
                FilterManager.applyFilter(allocation, bitmap, ImageEffectActivity.this, effectType, renderScript, value);
                paintCanvas.setImageBitmap(bitmap);
                // Rebinds the drawing canvas to the filtered bitmap, as onCreate does for the
                // original.
                paintCanvas.initDrawCanvas(bitmap);
                // FilterManager is set up and torn down on every call, including each seek-bar
                // step.
                FilterManager.destroyFilter();
            }
        });
    }

}
