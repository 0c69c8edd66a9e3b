/*
 * Field-less record that the debug screen's reset button sends as a packet.
 */
package com.miravio.jja.jujutsu.body;

public record JjaSetAllActivePartsToOneHPMessage() {
}
