/*
 * Holds one overlay row: a label, a value, and the value's int colour.
 */
package com.miravio.jja.feature.jja.traits.sixeyes;

import net.minecraft.network.chat.Component;

public record SixEyesOverlayLine(Component label, Component value, int valueColor) {
}
