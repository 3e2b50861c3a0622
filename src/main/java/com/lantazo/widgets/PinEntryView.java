/*
 * PIN entry widget made of pinLength CellView children followed by one hidden EditText, which must
 * stay the last child because layout and the listeners find cells by index. A touch focuses the
 * hidden field and opens the keyboard; its TextWatcher copies each digit, or the mask, into the
 * matching cell and calls onCodeEntered when the text reaches pinLength. Which cells are selected
 * depends on entryStyle and text length, and a repeating CountDownTimer toggles that selection
 * every 500 ms, which CellView draws as a blinking cursor bar.
 */
package com.lantazo.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lantazo.ring.CropImageStyleable;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

public class PinEntryView extends ViewGroup {
    private TextWatcher textWatcher;
    private View.OnFocusChangeListener focusChangeListener;
    private EditText inputField;

    /**
     * Cell count and the input field's maximum length; defaults to 4.
     */
    private int pinLength;
    private int cellWidth;
    private int cellHeight;
    private int cellSpacing;
    private int textSize;
    private int textColor;
    private int strokeColor;
    private int highlightColor;
    private int cursorWidth;
    /**
     * Read only on API 21 and above, otherwise 0; it raises the cells, offsets them in onLayout
     * and enlarges the measured size.
     */
    private int cellElevation;
    /**
     * 1 selects every cell while focused, 2 and 3 select only the next cell to fill, and 3 also
     * masks digits with '*'; other values select none.
     */
    private int entryStyle;

    private String maskCharacter = "";

    private CodeEnteredListener codeEnteredCallback;
    private CountDownTimer blinkTimer;
    /**
     * Blink phase: true means the next tick shows the cursor.
     */
    private boolean blinkOn = true;

    public interface CodeEnteredListener {
        void onCodeEntered(String code);

        void onDoneEntered();
    }

    public PinEntryView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public PinEntryView(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);

        // Attributes are read by index from the styleable array; each default applies when the
        // layout omits that attribute, converted from dp or sp with the display metrics.
        TypedArray styled = getContext().obtainStyledAttributes(attrs, CropImageStyleable.PinEntryView);

        pinLength = styled.getInt(11, 4);
        entryStyle = styled.getInt(0, 0);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        cellWidth = styled.getDimensionPixelSize(9,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics));
        cellHeight = styled.getDimensionPixelSize(5,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics));
        cellSpacing = styled.getDimensionPixelSize(6,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics));
        textSize = styled.getDimensionPixelSize(8,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics));
        cursorWidth = styled.getDimensionPixelSize(1,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics));

        if(Build.VERSION.SDK_INT >= 21) {
            cellElevation = styled.getDimensionPixelSize(4, 0);
        }

        Resources.Theme theme = getContext().getTheme();
        TypedValue background = new TypedValue();
        theme.resolveAttribute(android.R.attr.windowBackground, background, true);
        styled.getResourceId(2, background.resourceId);

        TypedValue primary = new TypedValue();
        theme.resolveAttribute(android.R.attr.textColorPrimary, primary, true);

        // Theme fallback: a resource id is looked up as a color, otherwise the resolved data is
        // used as the color itself; the stroke and highlight colors below follow the same rule.
        textColor = styled.getColor(7,
                primary.resourceId > 0 ? getResources().getColor(primary.resourceId) : primary.data);

        TypedValue secondary = new TypedValue();
        theme.resolveAttribute(android.R.attr.textColorPrimary, secondary, true);

        strokeColor = styled.getColor(3,
                secondary.resourceId > 0 ? getResources().getColor(secondary.resourceId) : secondary.data);

        TypedValue accent = new TypedValue();
        theme.resolveAttribute(com.facebook.R.attr.colorAccent, accent, true);

        highlightColor = styled.getColor(12,
                accent.resourceId > 0 ? getResources().getColor(accent.resourceId) : accent.data);

        String maskCharacter = styled.getString(10);

        if(maskCharacter != null) {
            this.maskCharacter = maskCharacter;
        }

        // This overrides any mask from the attribute: style 3 masks with '*', every other style
        // shows the digits.
        if(entryStyle == 3){
            this.maskCharacter = "*";
        }else{
            this.maskCharacter = "";
        }

        styled.recycle();

        buildCells();   //create all the child views required and register the listeners
    }

    /**
     * Adds one CellView per digit and then the input field, so the field sits at child index
     * pinLength.
     */
    @TargetApi(21)
    private void buildCells() {
        int cellCount = pinLength;

        //construct the views
        for(int i = 0; i < cellCount; i++) {
            TextView tv = new CellView(getContext());
            tv.setWidth(cellWidth);
            tv.setHeight(cellHeight);
            // With pinLength 1 the only cell takes the first-cell background because that test
            // comes first.
            if (i == 0) {
                tv.setBackgroundResource(R.drawable.rectangle_for_code_one);
            } else if ((i + 1) == pinLength) {
                tv.setBackgroundResource(R.drawable.rectangle_for_code_three);
            } else {
                tv.setBackgroundResource(R.drawable.rectangle_for_code_two);
            }
            // The cast requires these backgrounds to be shape drawables; each gets a 1 dp stroke
            // in strokeColor.
            GradientDrawable gd = (GradientDrawable) tv.getBackground();
            gd.setStroke(AppUtils.dpToPx(1), strokeColor);

            tv.setTextColor(textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setGravity(Gravity.CENTER);

            if(Build.VERSION.SDK_INT >= 21) {
                tv.setElevation(cellElevation);
            }

            addView(tv);
        }

        //invisible field for text input
        inputField = new EditText(getContext());
        // Transparent text and background plus a hidden cursor make the field invisible while it
        // still takes focus and keyboard input.
        inputField.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        inputField.setTextColor(getResources().getColor(android.R.color.transparent));
        inputField.setCursorVisible(false);
        inputField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(pinLength)});
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER);

        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Search or an Enter key-down all finish entry; returning true consumes the
                // action.
                if(actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if(codeEnteredCallback != null) {
                        codeEnteredCallback.onDoneEntered();
                    }

                    return true;
                }

                return false;
            }
        });

        //start blink animation for text cursor
        blinkTimer = new CountDownTimer(600000L, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                int len = inputField.getText().length();
                if(blinkOn) {
                    blinkOn = false;

                    for(int i = 0; i < pinLength; i++) {
                        // Selection rule, repeated in the focus and text listeners: with focus,
                        // style 1 selects all cells, styles 2 and 3 select cell len, the next to
                        // fill, or the last cell once full. With pinLength 4, len 2 selects cell 2
                        // and len 4 selects cell 3.
                        boolean sel = inputField.hasFocus() && ((entryStyle == 1) || ((entryStyle == 3) && (i == len || (i == pinLength -1) && len == pinLength)) ||((entryStyle == 2) && (i == len || (i == pinLength -1) && len == pinLength)));
                        getChildAt(i).setSelected(sel);
                    }
                }else{
                    blinkOn = true;

                    for(int i = 0; i < pinLength; i++) {
                        getChildAt(i).setSelected(false);
                    }
                }
            }

            @Override
            public void onFinish() {
                blinkTimer.start();
            }
        }.start();

        inputField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                int len = inputField.getText().length();
                for (int i = 0; i < pinLength; i++) {
                    boolean sel = hasFocus && ((entryStyle == 1) || ((entryStyle == 3) && (i == len || (i == pinLength -1) && len == pinLength)) ||((entryStyle == 2) && (i == len || (i == pinLength -1) && len == pinLength)));
                    getChildAt(i).setSelected(sel);
                }

                // Keeps the caret at the end so new digits append and deletion removes the last
                // digit.
                inputField.setSelection(len);

                if(focusChangeListener != null) {
                    // Outside listeners receive this view, not the inner field, as the source.
                    focusChangeListener.onFocusChange(PinEntryView.this, hasFocus);
                }
            }
        });

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int len = editable.length();
                for (int i = 0; i < pinLength; i++) {
                    // Cells at or beyond the text length are cleared, so deleting a digit empties
                    // its cell.
                    if (editable.length() > i) {
                        String content;
                        if (maskCharacter == null || maskCharacter.length() == 0) {
                            content = String.valueOf(editable.charAt(i));
                        } else {
                            content = maskCharacter;
                        }

                        TextView tv = (TextView) getChildAt(i);
                        tv.setText(content);
                    } else {
                        TextView tv = (TextView) getChildAt(i);
                        tv.setText("");
                    }

                    if (inputField.hasFocus()) {
                        boolean sel = (entryStyle == 1) || ((entryStyle == 3) && (i == len || (i == pinLength -1) && len == pinLength)) ||((entryStyle == 2) && (i == len || (i == pinLength -1) && len == pinLength));
                        getChildAt(i).setSelected(sel);
                    }
                }

                // Runs on every text change that leaves the field full, including setText with a
                // complete code.
                if(len == pinLength && codeEnteredCallback != null) {
                    codeEnteredCallback.onCodeEntered(inputField.getText().toString());
                }
            }
        };

        inputField.addTextChangedListener(textWatcher);
        addView(inputField);
    }

    public void clearText() {
        // Goes through the text watcher, which empties every cell.
        inputField.setText("");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cancel then start restarts the countdown from its full length on each attach.
        blinkTimer.cancel();
        blinkTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        blinkTimer.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public OnFocusChangeListener getOnFocusChangeListener() {
        return focusChangeListener;
    }

    public Editable getText() {
        return inputField.getText();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellCount = pinLength;
        for(int i = 0; i < cellCount; i++) {
            View child = getChildAt(i);
            // Cell i starts at i * (cellWidth + cellSpacing) after the left padding, shifted right
            // by cellElevation and down by half of it. With width 50, spacing 5 and no padding or
            // elevation, cell 2 spans x 110 to 160.
            int left = (i * cellWidth) + ((i > 0) ? (i * cellSpacing) : 0);
            child.layout(left + getPaddingLeft() + cellElevation, getPaddingTop() + cellElevation / 2, left + getPaddingLeft() + cellElevation + cellWidth, getPaddingTop() + cellElevation / 2 + cellHeight);
        }
        getChildAt(cellCount).layout(0, 0, 1, getMeasuredHeight());   //shrink the actual input view to a 1px strip
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for(int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        setMeasuredDimension(
                (cellWidth * pinLength) + (cellSpacing * (pinLength - 1)) + getPaddingLeft() + getPaddingRight() + cellElevation * 2,
                cellHeight + getPaddingTop() + getPaddingBottom() + cellElevation * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming ACTION_DOWN keeps the rest of the gesture here; other actions get default
        // handling.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            inputField.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            //show keyboard
            imm.showSoftInput(inputField, 0);

            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public void setCodeEnteredCallback(CodeEnteredListener codeEnteredCallback) {
        this.codeEnteredCallback = codeEnteredCallback;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    /**
     * Trims to pinLength before the field sees it; text must not be null.
     */
    public void setText(CharSequence text) {
        if(text.length() > pinLength) {
            text = text.subSequence(0, pinLength);
        }

        inputField.setText(text);
    }

    /**
     * Inner class so it can read highlightColor and cursorWidth; the constructor sets
     * highlightColor before buildCells creates any cell.
     */
    private class CellView extends TextView {
        private Paint cursorPaint = new Paint();

        public CellView(Context context) {
            this(context, null);
        }

        public CellView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CellView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            cursorPaint.setStyle(Paint.Style.FILL);
            cursorPaint.setColor(highlightColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int width = getWidth();
            int height = getHeight();
            // Inset that centres a bar as tall as the text size: a 50 px cell with 12 px text
            // gives yCal 19 and a bar from 19 to 31.
            int yCal = (height - (int) getTextSize()) / 2;

            //calculate where to draw the cursor
            float startX = width / 2;   //default x-position if there is no entered text in the cell

            if(isSelected()) {
                String text = getText().toString();

                if(text.length() > 0) {
                    // Puts the cursor just after the centred text: a 50 px cell with text 10 px
                    // wide gives startX 30.
                    startX = (width + getPaint().measureText(text)) / 2f;
                }

                //draw cursor rectangle
                cursorPaint.setColor(highlightColor);
            }else{
                // An unselected cell still draws the bar, in transparent paint.
                cursorPaint.setColor(Color.TRANSPARENT);
            }

            canvas.drawRect(startX, yCal, startX + cursorWidth, height - yCal, cursorPaint);
        }
    }

    /**
     * Holds the entered text for saved state; the parcel constructor reads in the order
     * writeToParcel writes, superclass state first, then the string.
     */
    static class SavedState extends BaseSavedState {
        String text;

        private SavedState(Parcel source) {
            super(source);

            text = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(text);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
