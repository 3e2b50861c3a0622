/*
 * A compound view that inflates a layout holding a circular progress bar and a text label and
 * keeps the two in step. updateProgress sets the bar and shows the same number as text.
 */
package com.lantazo.adSdk.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lantazo.ringagent.R;

public class CircularProgressView extends RelativeLayout {

    private TextView tvProgress;
    private ProgressBar pbCircular;

    private String TAG = CircularProgressView.class.getSimpleName();

    public CircularProgressView(Context context) {
        super(context);
        initializeViews(context);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    /**
     * Inflates into this view itself, so both children exist before any setter can run.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.circ_progress_view, this);

        pbCircular = (ProgressBar) findViewById(R.id.pb_circular);
        tvProgress = (TextView) findViewById(R.id.tv_progress);

    }

    public void setMaxProgress(int value) {
        pbCircular.setMax(value);
    }

    public void setTextSize(float size) {
        tvProgress.setTextSize(size);
    }

    /**
     * The label shows the raw value, not a percentage: with a max of 200 and a value of 50, the
     * bar is a quarter full and the text reads "50".
     */
    public void updateProgress(int value) {
        pbCircular.setProgress(value);
        tvProgress.setText(value + "");
    }


}
