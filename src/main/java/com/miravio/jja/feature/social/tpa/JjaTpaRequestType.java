/*
 * Distinguishes the two kinds of teleport request a JjaTpaRequest can carry.
 */
package com.miravio.jja.feature.social.tpa;

public enum JjaTpaRequestType {
    TPA,
    TPAHERE
}
