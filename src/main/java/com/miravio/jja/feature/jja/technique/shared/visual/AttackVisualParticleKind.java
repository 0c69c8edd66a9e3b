/*
 * Names the two attack visual types a particle message can carry.
 */
package com.miravio.jja.feature.jja.technique.shared.visual;

public enum AttackVisualParticleKind {
	STRIKE,
	SLASH
}
