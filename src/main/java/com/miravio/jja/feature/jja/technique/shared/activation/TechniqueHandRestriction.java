/*
 * Three levels of held-item restriction that can gate a technique's activation.
 */
package com.miravio.jja.feature.jja.technique.shared.activation;

public enum TechniqueHandRestriction {
	NONE,
	FORBID_ANY_HELD_ITEM,
	FORBID_BOTH_HELD_ITEMS
}
