/*
 * Payload with no fields; its arrival is the only information it carries.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

public record JjaKenjakuUseKeyReleasedMessage() {
}
