/*
 * Plain pair of current and maximum counts, with no clamping or checks.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

public record RozetsuSummonCount(int currentCount, int maxCount) {
}
