/*
 * Builds a colour-matrix filter that rotates colours around the grey axis by a given angle.
 */
package com.fennotro.demo.view;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/** Colour filters for stickers. */
public class ColorFilterGenerator {
    /** A filter turning the hue by value degrees (-180 to 180), keeping luminance. */
    public static ColorFilter adjustHue(float value) {
        // Clamped to ±180 degrees and turned into radians; 90 gives cos 0 and sin 1.
        float angle = Math.max(-180f, Math.min(180f, value)) / 180f * (float) Math.PI;
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        // Luminance weights of red, green and blue; each row mixes them with the cos and sin
        // terms.
        float r = 0.213f, g = 0.715f, b = 0.072f;
        // At angle 0 (cos 1, sin 0), each row reduces to the identity, for example 0.213 + 0.787 =
        // 1, 0, 0 for red. Alpha passes unchanged and no offsets are added.
        return new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                r + cos * (1 - r) + sin * -r, g + cos * -g + sin * -g, b + cos * -b + sin * (1 - b), 0, 0,
                r + cos * -r + sin * 0.143f, g + cos * (1 - g) + sin * 0.140f, b + cos * -b + sin * -0.283f, 0, 0,
                r + cos * -r + sin * -(1 - r), g + cos * -g + sin * g, b + cos * (1 - b) + sin * b, 0, 0,
                0, 0, 0, 1, 0}));
    }
}
