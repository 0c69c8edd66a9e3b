/*
 * The dodge chord counts only when dodge and exactly one side key are held.
 */
package com.miravio.jja.player.mobility.dodge;

final class DodgeInputRules {
	private DodgeInputRules() {
	}

	public static boolean isChordHeld(boolean dodge, boolean left, boolean right) {
		return dodge && left != right;
	}
}
