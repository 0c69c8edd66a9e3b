/*
 * Declares one hook with no arguments or result, which implementing entity types supply.
 */
package com.miravio.jja.jujutsu.rct.minecraft;

/// エンティティを被弾済みとしてマークする。
public interface RCTEntityDamageFeedbackContract {
    void jja$markHurt();
}
