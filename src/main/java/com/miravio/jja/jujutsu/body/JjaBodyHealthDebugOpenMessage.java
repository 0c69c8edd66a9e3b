/*
 * Field-less record that serves as a message with no payload.
 */
package com.miravio.jja.jujutsu.body;

public record JjaBodyHealthDebugOpenMessage() {
}
