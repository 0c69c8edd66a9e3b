/*
 * Maps a numeric colour code to a fixed RGB sky colour and derives a darker fog colour from that
 * sky colour. For a set of weighted samples it picks one sky colour: the strongest sample's colour
 * when that sample clearly leads, otherwise a power-weighted blend of all sample colours. Every
 * result is 24-bit RGB with no alpha byte, and opaque adds a full alpha byte when one is needed.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public final class DomainVisualColorPalette {
	/**
	 * Fog darkening factor: each channel is multiplied by 80/255 and rounded, so a full channel of
	 * 0xFF becomes 80 and 0x66 becomes 32.
	 */
	private static final double SUKUNA_FOG_RATIO = 80.0D / 255.0D;

	private DomainVisualColorPalette() {
	}

	public static int skyColorForCEColor(double ceColorCode) {
		// The code is rounded to the nearest int before matching, so 2.4 selects orange and 2.5
		// selects red. Any code outside 1 to 6 falls back to white.
		return switch ((int) Math.round(ceColorCode)) {
			case 1 -> 0x3366FF;
			case 2 -> 0xFF7A00;
			case 3 -> 0xFF0000;
			case 4 -> 0x00AA33;
			case 5 -> 0x8A2BE2;
			case 6 -> 0xFFFFFF;
			default -> 0xFFFFFF;
		};
	}

	public static int fogColorForSkyColor(int skyRgb) {
		int red = darken(channel(skyRgb, 16));
		int green = darken(channel(skyRgb, 8));
		int blue = darken(channel(skyRgb, 0));
		return (red << 16) | (green << 8) | blue;
	}

	public static int fogColorForCEColor(double ceColorCode) {
		return fogColorForSkyColor(skyColorForCEColor(ceColorCode));
	}

	public static int opaque(int rgb) {
		return 0xFF000000 | (rgb & 0x00FFFFFF);
	}

	/**
	 * Null, empty or all-null input yields white. Otherwise samples are ordered by descending
	 * domain power.
	 */
	public static int resolveDominantOrMixedSkyColor(Collection<BarrierlessDomainDomainVisualSample> samples) {
		if (samples == null || samples.isEmpty()) {
			return 0xFFFFFF;
		}

		List<BarrierlessDomainDomainVisualSample> orderedSamples = samples.stream()
				.filter(Objects::nonNull)
				.sorted(Comparator.comparingDouble(BarrierlessDomainDomainVisualSample::domainPower).reversed()).toList();

		if (orderedSamples.isEmpty()) {
			return 0xFFFFFF;
		}

		// The leader wins outright only with at least 10% more power than the runner-up. With
		// powers 11 and 10 it wins because 11 >= 11.0, but with 10.9 and 10 the colours are mixed.
		if (orderedSamples.size() == 1
				|| orderedSamples.get(0).domainPower() >= orderedSamples.get(1).domainPower() * 1.1D) {
			return skyColorForCEColor(orderedSamples.get(0).ceColor());
		}

		return normalizeMixedColor(orderedSamples);
	}

	/**
	 * Averages every sample's channels, weighted by domain power, with zero or negative power
	 * counted as weight 1. The average is then rescaled so that its brightest channel matches the
	 * brightest channel of any sample, which stops the blend from turning dim.
	 */
	private static int normalizeMixedColor(List<BarrierlessDomainDomainVisualSample> samples) {
		double totalWeight = 0.0D;
		double mixedRed = 0.0D;
		double mixedGreen = 0.0D;
		double mixedBlue = 0.0D;
		int representativeMax = 0;

		for (BarrierlessDomainDomainVisualSample sample : samples) {
			double weight = Math.max(0.0D, sample.domainPower());
			if (weight <= 0.0D) {
				weight = 1.0D;
			}

			int sampleColor = skyColorForCEColor(sample.ceColor());
			int sampleMax = Math.max(channel(sampleColor, 16), Math.max(channel(sampleColor, 8), channel(sampleColor, 0)));
			representativeMax = Math.max(representativeMax, sampleMax);

			mixedRed += channel(sampleColor, 16) * weight;
			mixedGreen += channel(sampleColor, 8) * weight;
			mixedBlue += channel(sampleColor, 0) * weight;
			totalWeight += weight;
		}

		if (totalWeight <= 0.0D) {
			return 0xFFFFFF;
		}

		mixedRed /= totalWeight;
		mixedGreen /= totalWeight;
		mixedBlue /= totalWeight;

		double mixedMax = Math.max(mixedRed, Math.max(mixedGreen, mixedBlue));
		// For example, red 0xFF0000 and blue 0x3366FF at equal weight average to (153, 51, 127.5).
		// The scale of 255/153 then lifts this to about (255, 85, 212.5) before clamping and
		// rounding.
		double scale = mixedMax <= 0.0D ? 1.0D : representativeMax / mixedMax;
		int red = clampChannel(mixedRed * scale);
		int green = clampChannel(mixedGreen * scale);
		int blue = clampChannel(mixedBlue * scale);
		return (red << 16) | (green << 8) | blue;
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

	public record BarrierlessDomainDomainVisualSample(double ceColor, double domainPower) {
	}
}
