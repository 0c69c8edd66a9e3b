/*
 * Selects which attack visual the client spawns: strike or slash.
 */
package com.miravio.jja.jujutsu.ct.visual;

public enum AttackVisualParticleKind {
	STRIKE,
	SLASH
}
