/*
 * Three CE modes as plain constants with no data or behavior.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

enum RozetsuCEMode {
	NONE,
	NORMAL_DIRECT,
	FULL
}
