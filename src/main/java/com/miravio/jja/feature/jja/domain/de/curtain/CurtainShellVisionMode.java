package com.miravio.jja.feature.jja.domain.de.curtain;

/**
 * VISIBLE maps to BLACK and HIDDEN maps to TRANSPARENT.
 */
public enum CurtainShellVisionMode {
    BLACK,
    TRANSPARENT
}
