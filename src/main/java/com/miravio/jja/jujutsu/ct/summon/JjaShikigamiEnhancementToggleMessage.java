package com.miravio.jja.jujutsu.ct.summon;

/** Payload-free request to toggle shikigami enhancement. */
public record JjaShikigamiEnhancementToggleMessage() {
}
