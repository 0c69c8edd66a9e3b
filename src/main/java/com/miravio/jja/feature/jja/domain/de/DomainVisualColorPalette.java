/*
 * Turns a CE color code into a sky RGB and derives the fog color by darkening each channel of that
 * sky color. When several open-barrier domains overlap, it picks one sky color for all of them.
 * The strongest domain's color wins outright if its power leads the next one by at least 10%.
 * Otherwise the colors are blended by power and the blend is rebrightened to match the brightest
 * source channel.
 */
package com.miravio.jja.feature.jja.domain.de;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Domain sky/fog palette for open-barrier visuals.
 */
public final class DomainVisualColorPalette {

    /**
     * Scales each channel to 80/255 of its value, so a full 0xFF channel becomes 80.
     */
    private static final double SUKUNA_FOG_RATIO = 80.0 / 255.0;

    private DomainVisualColorPalette() {}

    public static int skyColorForCeColor(double ceColor) {
        // The code is rounded first, so 2.6 maps to case 3; any unmatched code gives white.
        return switch ((int) Math.round(ceColor)) {
            case 1 -> 0x3366FF;
            case 2 -> 0xFF7A00;
            case 3 -> 0xFF0000;
            case 4 -> 0x00AA33;
            case 5 -> 0x8A2BE2;
            case 6 -> 0xFFFFFF;
            default -> 0xFFFFFF;
        };
    }

    /**
     * Example: 0xFF7A00 darkens to red 80, green round(122 × 80/255) = 38 and blue 0, giving
     * 0x502600.
     */
    public static int fogColorForSkyColor(int skyRgb) {
        int red = darken(channel(skyRgb, 16));
        int green = darken(channel(skyRgb, 8));
        int blue = darken(channel(skyRgb, 0));
        return (red << 16) | (green << 8) | blue;
    }

    public static int fogColorForCeColor(double ceColor) {
        return fogColorForSkyColor(skyColorForCeColor(ceColor));
    }

    /**
     * Keeps the low 24 bits and forces the alpha byte to 0xFF.
     */
    public static int opaque(int rgb) {
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }

    public static int resolveDominantOrMixedSkyColor(Collection<OpenBarrierDomainVisualSample> samples) {
        if (samples == null || samples.isEmpty()) {
            return 0xFFFFFF;
        }

        // Null samples are dropped and the rest are ordered by descending domain power.
        List<OpenBarrierDomainVisualSample> sorted = samples.stream()
            .filter(Objects::nonNull)
            .sorted(Comparator.comparingDouble(OpenBarrierDomainVisualSample::domainPower).reversed())
            .toList();
        if (sorted.isEmpty()) {
            return 0xFFFFFF;
        }

        // The top sample wins alone if it is the only one or at least 1.1 times the runner-up,
        // e.g. 12 against 10 wins, while 10.5 against 10 falls through to mixing.
        if (sorted.size() == 1 || sorted.get(0).domainPower() >= sorted.get(1).domainPower() * 1.1) {
            return skyColorForCeColor(sorted.get(0).ceColor());
        }

        return normalizeMixedColor(sorted);
    }

    private static int normalizeMixedColor(List<OpenBarrierDomainVisualSample> samples) {
        double totalWeight = 0.0;
        double red = 0.0;
        double green = 0.0;
        double blue = 0.0;
        int brightestSource = 0;
        for (OpenBarrierDomainVisualSample sample : samples) {
            // Zero or negative power still counts with weight 1, so such a sample is never left
            // out of the blend.
            double weight = Math.max(0.0, sample.domainPower());
            if (weight <= 0.0) {
                weight = 1.0;
            }

            int rgb = skyColorForCeColor(sample.ceColor());
            brightestSource = Math.max(brightestSource, Math.max(channel(rgb, 16), Math.max(channel(rgb, 8), channel(rgb, 0))));
            red += channel(rgb, 16) * weight;
            green += channel(rgb, 8) * weight;
            blue += channel(rgb, 0) * weight;
            totalWeight += weight;
        }

        if (totalWeight <= 0.0) {
            return 0xFFFFFF;
        }

        red /= totalWeight;
        green /= totalWeight;
        blue /= totalWeight;

        double currentMax = Math.max(red, Math.max(green, blue));
        // Rescales so the strongest averaged channel equals the brightest source channel; blending
        // 0x3366FF and 0xFF0000 at equal weight averages to (153, 51, 127.5), and scaling by
        // 255/153 gives (255, 85, 213).
        double scale = currentMax <= 0.0 ? 1.0 : brightestSource / currentMax;
        return (clampChannel(red * scale) << 16) | (clampChannel(green * scale) << 8) | clampChannel(blue * scale);
    }

    private static int channel(int rgb, int shift) {
        return (rgb >> shift) & 0xFF;
    }

    private static int darken(int value) {
        return clampChannel(value * SUKUNA_FOG_RATIO);
    }

    private static int clampChannel(double value) {
        return Math.max(0, Math.min(255, (int) Math.round(value)));
    }

    /**
     * One domain's CE color code and power, used both for choosing the dominant color and as the
     * blend weight.
     */
    public record OpenBarrierDomainVisualSample(double ceColor, double domainPower) {}
}
