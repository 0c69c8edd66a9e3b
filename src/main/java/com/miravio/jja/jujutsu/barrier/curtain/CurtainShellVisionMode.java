/*
 * The two ways a curtain shell is drawn: opaque black or see-through.
 */
package com.miravio.jja.jujutsu.barrier.curtain;

public enum CurtainShellVisionMode {
    BLACK,
    TRANSPARENT
}
