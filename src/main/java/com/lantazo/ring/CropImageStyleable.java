package com.lantazo.ring;

import com.lantazo.ringagent.R;

/**
 * Attribute arrays of the app's custom views, read with obtainStyledAttributes; the views read
 * each attribute by its index in the array, so the order here is fixed.
 */
public final class CropImageStyleable {

    private CropImageStyleable() {
    }

    /** 0 border color, 1 border width. */
    public static final int[] CircleImageView = {
            R.attr.civ_border_color, R.attr.civ_border_width
    };

    /**
     * 0 animator, 1 reverse animator, 2 selected drawable, 3 unselected drawable, 4 gravity,
     * 5 dot height, 6 dot margin, 7 orientation, 8 dot width.
     */
    public static final int[] CircleIndicator = {
            R.attr.ci_animator, R.attr.ci_animator_reverse, R.attr.ci_drawable, R.attr.ci_drawable_unselected,
            R.attr.ci_gravity, R.attr.ci_height, R.attr.ci_margin, R.attr.ci_orientation, R.attr.ci_width
    };

    /** 0 shadow drawable, 1 whether the shadow is drawn. */
    public static final int[] DrawShadowFrameLayout = {
            R.attr.dsfl_shadow_drawable, R.attr.dsfl_shadow_visible
    };

    /**
     * 0 cursor style, 1 cursor width, 2 cell background, 3 cell stroke color, 4 cell elevation,
     * 5 cell height, 6 cell spacing, 7 text color, 8 text size, 9 cell width, 10 mask character,
     * 11 number of cells, 12 highlight color.
     */
    public static final int[] PinEntryView = {
            R.attr.pev_accent_type, R.attr.pev_accent_width, R.attr.pev_digit_background, R.attr.pev_digit_stroke_color,
            R.attr.pev_digit_elevation, R.attr.pev_digit_height, R.attr.pev_digit_spacing, R.attr.pev_digit_text_color,
            R.attr.pev_digit_text_size, R.attr.pev_digit_width, R.attr.pev_mask, R.attr.pev_num_digits,
            R.attr.pev_accent_color
    };

    /**
     * 0 animation duration, 1 left cursor drawable, 2 text marks, 3 right cursor drawable,
     * 4 bar color, 5 selected bar color, 6 bar height, 7 space between marks and bar,
     * 8 mark text color, 9 selected mark text color, 10 mark text size.
     */
    public static final int[] RangeSeekbar = {
            R.attr.rsb_auto_move_duration, R.attr.rsb_left_cursor, R.attr.rsb_marks, R.attr.rsb_right_cursor,
            R.attr.rsb_seekbar_color_normal, R.attr.rsb_seekbar_color_selected, R.attr.rsb_seekbar_height,
            R.attr.rsb_space_between, R.attr.rsb_text_color_normal, R.attr.rsb_text_color_selected,
            R.attr.rsb_text_size
    };

    /** 0 image drawable. */
    public static final int[] TextImageStyle = {
            R.attr.ti_image
    };

    /** 0 crop type, 1 maximum height. */
    public static final int[] civ_CropImageView = {
            R.attr.crop_type, R.attr.crop_max_height
    };
}
