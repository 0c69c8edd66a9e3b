/*
 * An empty record with no fields and no codec methods, so its type is all it carries.
 */
package com.miravio.jja.jujutsu.ct.management;

public record JjaNaoyaFastFrameGenerationToggleMessage() {
}
