package com.lantazo.live.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

/**
 * Fills its bounds with two triangles, red at the top-left and another colour at the bottom-right,
 * split by a diagonal that is slantOffset wide.
 */
public class CustomView extends View {
    /**
     * Raw pixels, not dp, so the gap looks narrower on denser screens.
     */
    private int slantOffset = 9;

    public CustomView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        int w = getWidth();
        //*********************LEFT SIDE TRIANGLE DESIGN*******************
        //first create a Path object
        Path path = new Path();
        //specify all corners
        path.moveTo(w-slantOffset, 0);//top-right
        // Example with w=100 and h=40: the left triangle is (91,0), (0,40), (0,0) and the right
        // triangle is (100,0), (100,40), (9,40).
        path.lineTo(0, h);//bottom-left
        path.lineTo(0, 0);//top-left
        path.lineTo(w-slantOffset, 0);//top
        //to close the triangle i.e. connect to the first point
        path.close();
        //initialize the paint
        Paint paint = new Paint();
        // New Path and Paint objects are created on every draw. Colours come from the application
        // context.
        paint.setColor(App.getContext().getResources().getColor(R.color.red));
        //*********************LEFT SIDE TRIANGLE DESIGN*******************

        //*********************RIGHT SIDE TRIANGLE DESIGN*******************
        //first create a Path object
        Path path2 = new Path();
        //specify all corners
        path2.moveTo(w, 0);//top-right
        path2.lineTo(w, h);//bottom-right
        path2.lineTo(slantOffset, h);//bottom-left
        path2.lineTo(w, 0);//top
        //to close the triangle i.e. connect to the first point
        path2.close();
        //initialize the paint
        Paint paint2 = new Paint();
        paint2.setColor(App.getContext().getResources().getColor(R.color.right_rectangle_color));
        //draw on canvas
        canvas.drawPath(path, paint);
        canvas.drawPath(path2, paint2);
        //*********************RIGHT SIDE TRIANGLE DESIGN*******************
    }
}
