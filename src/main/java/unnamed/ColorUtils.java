/*
 * Color math on packed ARGB ints, using android.graphics.Color to split and join channels.
 * compositeColors blends a foreground over a background with integer alpha compositing.
 * contrastRatio first flattens a translucent foreground onto an opaque background, then compares
 * relative luminances taken from the Y component of rgbToXyz. minAlphaForContrast binary-searches
 * alpha by calling contrastRatio repeatedly. rgbToHsl converts channels to hue in degrees and to
 * saturation and lightness in 0..1. luminance reuses a per-thread scratch array instead of
 * allocating one on each call.
 */
package unnamed;

import android.graphics.Color;

public final class ColorUtils {
    /**
     * Per-thread three-slot buffer reused by luminance; each thread gets its own, so concurrent
     * calls on different threads never overwrite each other's XYZ values.
     */
    private static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal<>();

    /**
     * Alpha of one layer placed over another: the backdrop shows through by the product of both
     * transparencies. Example: foreground 128 over background 128 gives 255 - 127*127/255 = 255 -
     * 63 = 192, and any fully opaque layer yields 255.
     */
    private static int compositeAlpha(int foregroundAlpha, int backgroundAlpha) {
        return 255 - (255 - backgroundAlpha) * (255 - foregroundAlpha) / 255;
    }

    private static int compositeComponent(int foregroundComponent, int foregroundAlpha, int backgroundComponent, int backgroundAlpha, int alpha) {
        // A composite alpha of 0 returns 0, which avoids the division by zero below and makes a
        // fully transparent result black.
        if (alpha == 0) {
            return 0;
        } else {
            // Weights each channel by its layer's coverage, then divides by the composite alpha to
            // un-premultiply. Example: red 255 at alpha 128 over red 0 at alpha 255, with
            // composite alpha 255, gives 255*255*128 / (255*255) = 128.
            return (foregroundComponent * 255 * foregroundAlpha + backgroundComponent * backgroundAlpha * (255 - foregroundAlpha)) / (alpha * 255);
        }
    }

    public static int compositeColors(int foreground, int background) {
        int backgroundAlpha = Color.alpha(background);
        int foregroundAlpha = Color.alpha(foreground);
        // Each channel is computed against the composite alpha, so that alpha must be found first
        // and passed to all three components.
        int alpha = compositeAlpha(foregroundAlpha, backgroundAlpha);
        int foregroundRed = Color.red(foreground);
        int backgroundRed = Color.red(background);
        int foregroundGreen = Color.green(foreground);
        int backgroundGreen = Color.green(background);
        int foregroundBlue = Color.blue(foreground);
        int backgroundBlue = Color.blue(background);
        return Color.argb(alpha,
                compositeComponent(foregroundRed, foregroundAlpha, backgroundRed, backgroundAlpha, alpha),
                compositeComponent(foregroundGreen, foregroundAlpha, backgroundGreen, backgroundAlpha, alpha),
                compositeComponent(foregroundBlue, foregroundAlpha, backgroundBlue, backgroundAlpha, alpha)
        );
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha >= 0 && alpha <= 255) {
            // 16777215 masks off the top byte and keeps red, green and blue, then the new alpha
            // fills bits 24 to 31; for example 0x80FF0000 with alpha 255 becomes 0xFFFF0000.
            return color & 16777215 | alpha << 24;
        } else {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
    }

    public static double luminance(int color) {
        double[] outXyz = getTempDouble3Array();
        colorToXyz(color, outXyz);
        // The Y component is on a 0..100 scale, so dividing gives relative luminance from 0 to 1:
        // white gives 100 / 100 = 1.0 and black gives 0.
        return outXyz[1] / 100.0D;
    }

    public static double contrastRatio(int foreground, int background) {
        // The background must be opaque because a translucent foreground is flattened onto it
        // before the comparison.
        if (Color.alpha(background) != 255) {
            throw new IllegalArgumentException("background can not be translucent: #" + Integer.toHexString(background));
        } else {
            int opaqueForeground = foreground;
            if (Color.alpha(foreground) < 255) {
                opaqueForeground = compositeColors(foreground, background);
            }

            // The 0.05 offset keeps the ratio finite for black; white against black gives 1.05 /
            // 0.05 = 21, and a color against itself gives 1.
            double foregroundLuminance = luminance(opaqueForeground) + 0.05D;
            double backgroundLuminance = luminance(background) + 0.05D;
            // Dividing max by min makes the result independent of argument order and never less
            // than 1.
            return Math.max(foregroundLuminance, backgroundLuminance) / Math.min(foregroundLuminance, backgroundLuminance);
        }
    }

    /**
     * Returns the lowest alpha (0..255) at which the foreground still reaches minContrastRatio on
     * the opaque background, or -1 when even the fully opaque foreground falls short.
     */
    public static int minAlphaForContrast(int foreground, int background, float minContrastRatio) {
        if (Color.alpha(background) != 255) {
            throw new IllegalArgumentException("background can not be translucent: #" + Integer.toHexString(background));
        } else {
            int opaqueForeground = withAlpha(foreground, 255);
            double minRatio = (double) minContrastRatio;
            if (contrastRatio(opaqueForeground, background) < minRatio) {
                return -1;
            } else {
                int minAlpha = 0;
                int maxAlpha = 255;
                int iterations = 0;

                // Binary search for the lowest alpha that still meets the ratio
                while (iterations <= 10 && maxAlpha - minAlpha > 1) {
                    // maxAlpha always holds an alpha known to pass (255 was checked above), and a
                    // failing midpoint raises minAlpha. The gap halves on each pass (255, 128, 64,
                    // ... 1), so the loop ends within eight passes, inside the ten-pass cap.
                    int testAlpha = (minAlpha + maxAlpha) / 2;
                    if (contrastRatio(withAlpha(opaqueForeground, testAlpha), background) < minRatio) {
                        minAlpha = testAlpha;
                    } else {
                        maxAlpha = testAlpha;
                    }

                    ++iterations;
                }

                // Returning the passing bound rather than the last midpoint means the answer meets
                // the ratio.
                return maxAlpha;
            }
        }
    }

    /**
     * Takes channels in 0..255. outHsl receives hue in degrees [0, 360] and saturation and
     * lightness in [0, 1].
     */
    public static void rgbToHsl(int red, int green, int blue, float[] outHsl) {
        float redFraction = (float) red / 255.0F;
        float greenFraction = (float) green / 255.0F;
        float blueFraction = (float) blue / 255.0F;
        float max = Math.max(redFraction, Math.max(greenFraction, blueFraction));
        float min = Math.min(redFraction, Math.min(greenFraction, blueFraction));
        float delta = max - min;
        float lightness = (max + min) / 2.0F;
        float hue = 0.0F;
        float saturation;
        // In grays all channels are equal, so delta is 0; saturation is set to 0 and hue stays 0,
        // which avoids dividing by zero.
        if (max == min) {
            saturation = 0.0F;
        } else {
            // The hue sector depends on which channel is largest, and each sector spans 60
            // degrees. Pure red (255,0,0) gives delta 1, hue 0, lightness 0.5 and saturation 1 /
            // (1 - 0) = 1.
            if (max == redFraction) {
                hue = (greenFraction - blueFraction) / delta % 6.0F;
            } else if (max == greenFraction) {
                hue = (blueFraction - redFraction) / delta + 2.0F;
            } else {
                hue = (redFraction - greenFraction) / delta + 4.0F;
            }

            saturation = delta / (1.0F - Math.abs(2.0F * lightness - 1.0F));
        }

        float degrees = hue * 60.0F % 360.0F;
        // When red is largest and blue exceeds green the sector value is negative: (255,0,128)
        // gives hue about -0.502, or -30.1 degrees, which is shifted to about 329.9.
        if (degrees < 0.0F) {
            degrees += 360.0F;
        }
        outHsl[0] = clamp(degrees, 0.0F, 360.0F);
        outHsl[1] = clamp(saturation, 0.0F, 1.0F);
        outHsl[2] = clamp(lightness, 0.0F, 1.0F);
    }

    public static void colorToHsl(int color, float[] outHsl) {
        rgbToHsl(Color.red(color), Color.green(color), Color.blue(color), outHsl);
    }

    public static void colorToXyz(int color, double[] outXyz) {
        rgbToXyz(Color.red(color), Color.green(color), Color.blue(color), outXyz);
    }

    public static void rgbToXyz(int red, int green, int blue, double[] outXyz) {
        // Exactly three slots are required; any other length throws before anything is written.
        if (outXyz.length == 3) {
            double linearRed = (double) red / 255.0D;
            // Undoes the sRGB transfer curve: values below 0.04045 lie on the linear segment and
            // higher ones use the 2.4 power curve, giving linear light in 0..1.
            if (linearRed < 0.04045D) {
                linearRed /= 12.92D;
            } else {
                linearRed = Math.pow((linearRed + 0.055D) / 1.055D, 2.4D);
            }

            double linearGreen = (double) green / 255.0D;
            if (linearGreen < 0.04045D) {
                linearGreen /= 12.92D;
            } else {
                linearGreen = Math.pow((linearGreen + 0.055D) / 1.055D, 2.4D);
            }

            double linearBlue = (double) blue / 255.0D;
            if (linearBlue < 0.04045D) {
                linearBlue /= 12.92D;
            } else {
                linearBlue = Math.pow((linearBlue + 0.055D) / 1.055D, 2.4D);
            }

            // This is the sRGB-to-XYZ (D65) matrix scaled by 100; the Y row sums to 1, so white
            // gets Y = 100.
            outXyz[0] = (linearRed * 0.4124D + linearGreen * 0.3576D + linearBlue * 0.1805D) * 100.0D;
            outXyz[1] = (linearRed * 0.2126D + linearGreen * 0.7152D + linearBlue * 0.0722D) * 100.0D;
            outXyz[2] = (linearRed * 0.0193D + linearGreen * 0.1192D + linearBlue * 0.9505D) * 100.0D;
        } else {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }
    }

    private static double[] getTempDouble3Array() {
        // Creates the calling thread's buffer on first use and returns that same array on later
        // calls.
        double[] cached = TEMP_ARRAY.get();
        double[] result = cached;
        if (cached == null) {
            result = new double[3];
            TEMP_ARRAY.set(result);
        }

        return result;
    }

    /**
     * Raises amount to low first, then caps it at high; for example -0.1 in [0, 1] gives 0 and 1.2
     * gives 1.
     */
    private static float clamp(float amount, float low, float high) {
        float result = amount;
        if (amount < low) {
            result = low;
        }

        if (result > high) {
            amount = high;
        } else {
            amount = result;
        }

        return amount;
    }
}
