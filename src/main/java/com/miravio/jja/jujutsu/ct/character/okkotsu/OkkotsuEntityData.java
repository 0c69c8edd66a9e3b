package com.miravio.jja.jujutsu.ct.character.okkotsu;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

/**
 * Okkotsu-owned typed entity persistent data.
 */
public final class OkkotsuEntityData {
	public static final String COMPONENT = "okkotsu";

	/**
	 * Both keys share COMPONENT as their first argument and differ only in name.
	 */
	public static final PersistentDataKey<Double> STORED_RIKA_CURSE_POWER = PersistentDataKey.of(
			COMPONENT, "stored_rika_curse_power", PersistentDataType.DOUBLE);
	/**
	 * Read by OkkotsuDismantleVisibilityService for viewers that are not a ServerPlayer.
	 */
	public static final PersistentDataKey<Boolean> COPIED_DISMANTLE_VISIBLE = PersistentDataKey.of(
			COMPONENT, "copied_dismantle_visible", PersistentDataType.BOOLEAN);

	/**
	 * Set on a Rika summoned through the Rika technique until her owner's CE is full again.
	 */
	public static final PersistentDataKey<Boolean> RIKA_RECOVERING = PersistentDataKey.of(
			COMPONENT, "rika_recovering", PersistentDataType.BOOLEAN);
	/**
	 * Set on a copied-technique item used by an owner whose curse is not yet lifted.
	 */
	public static final String PRESERVED_COPIED_TECHNIQUE = "jjaOkkotsuPreservedCopiedTechnique";

	private OkkotsuEntityData() {
	}
}
