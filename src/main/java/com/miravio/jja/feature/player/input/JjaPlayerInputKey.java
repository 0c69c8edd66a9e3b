/*
 * Input keys with fixed numeric ids; fromId scans all constants and returns null for an unmatched
 * id such as 2.
 */
package com.miravio.jja.feature.player.input;

import javax.annotation.Nullable;

public enum JjaPlayerInputKey {
	GUARD(0),
	TECHNIQUE_MODIFIER(1);

	private final int id;

	JjaPlayerInputKey(int id) {
		this.id = id;
	}

	public int id() {
		return this.id;
	}

	@Nullable
	public static JjaPlayerInputKey fromId(int id) {
		for (var key : values()) {
			if (key.id == id) {
				return key;
			}
		}
		return null;
	}
}
