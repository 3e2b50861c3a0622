package com.lantazo.channel.utils;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A fixed list of color ints with random picking. defaultPalette and MATERIAL are kept in fields.
 */
public class ColorPalette {
    public static ColorPalette defaultPalette;
    public static ColorPalette MATERIAL;
    private static Random random;
    private final List<Integer> colors;

    private ColorPalette(List<Integer> colors) {
        // The list is stored as given, not copied.
        this.colors = colors;
        // random is static, so each new palette replaces the one shared generator and reseeds it
        // from the clock.
        this.random = new Random(System.currentTimeMillis());
    }

    static {
        Arrays.asList(new Integer[]{Color.parseColor("#69A9FF"), Color.parseColor("#5EA1CD"),
                Color.parseColor("#7190FF"), Color.parseColor("#43B0BB")});
        create(Arrays.asList(new Integer[]{-856595612, -856324775, -856054722, -857422290, -865616012, -866540866,
                -870280243, -861052249, -864004223}));
        defaultPalette = create(Arrays.asList(new Integer[]{-857377933, -856661358, -860198712, -862620211,
                -864450869, -865815050, -867187721, -867315487, -867322196, -863910012, -860957311, -859010459,
                -858463913, -858991281, -858998963, -861828993, -862935890}));
        MATERIAL = create(Arrays.asList(new Integer[]{-12627531, -14575885, -16537100, -16728876}));
    }

    /**
     * Create a custom palette
     *
     * @param colors A list of colors
     * @return An instance of ColorPalette
     */
    public static ColorPalette create(final List<Integer> colors) {
        return new ColorPalette(colors);
    }

    /**
     * Returns a random color from the palette
     *
     * @return A color
     */
    public int getRandomColorPrev() {
        // Throws IllegalArgumentException on an empty palette, because Random.nextInt(0) rejects a
        // bound of 0.
        return colors.get(random.nextInt(colors.size()));
    }
}
