/*
 * Declares the typed persistent-data keys, all under the "ishigori" component, that the granite
 * blast handlers use to keep per-cast state in an entity's data between calls. The class is only a
 * holder of constants and is never instantiated.
 */
package com.miravio.jja.jujutsu.ct.character.ishigori;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import net.minecraft.nbt.ListTag;

/** State owned by Ishigori cursed technique handlers. */
final class IshigoriEntityData {
    public static final String COMPONENT = "ishigori";

    /**
     * Pending beam bursts, each a compound with direction_x/y/z and remaining_ticks; start appends
     * to it, tick trims expired entries, and the key is cleared once empty.
     */
    public static final PersistentDataKey<ListTag> GRANITE_BLAST_3_ACTIVE_BEAM_BURSTS =
        PersistentDataKey.of(COMPONENT, "granite_blast_3_active_beam_bursts", PersistentDataType.LIST);
    /**
     * Set when the charge sound plays at cnt1 == 1, so extended charging that keeps returning cnt1
     * to 1 does not replay it; cleared by finishCast.
     */
    public static final PersistentDataKey<Boolean> GRANITE_BLAST_3_CHARGE_SOUND_PLAYED =
        PersistentDataKey.of(COMPONENT, "granite_blast_3_charge_sound_played", PersistentDataType.BOOLEAN);
    /**
     * Marks that the first-call setup of a cast has run; clearing it in finishCast makes the next
     * cast set up again.
     */
    public static final PersistentDataKey<Boolean> GRANITE_BLAST_3_INITIALIZED =
        PersistentDataKey.of(COMPONENT, "granite_blast_3_initialized", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Boolean> GRANITE_BLAST_3_PROJECTILE =
        PersistentDataKey.of(COMPONENT, "granite_blast_3_projectile", PersistentDataType.BOOLEAN);
    /**
     * Chosen once at setup: true only for a Player holding the technique branch input at the first
     * call.
     */
    public static final PersistentDataKey<Boolean> GRANITE_BLAST_3_REPEAT =
        PersistentDataKey.of(COMPONENT, "granite_blast_3_repeat", PersistentDataType.BOOLEAN);
    /**
     * Count of repeat bursts started this cast, compared against the cap of 8, or 16 while PRESS_Z
     * is set.
     */
    public static final PersistentDataKey<Integer> GRANITE_BLAST_3_REPEAT_BEAMS =
        PersistentDataKey.of(COMPONENT, "granite_blast_3_repeat_beams", PersistentDataType.INT);

    public static final PersistentDataKey<Boolean> RCT_OUTPUT_GRANITE_BASE_FATIGUE_APPLIED =
        PersistentDataKey.of(COMPONENT, "rct_output_granite_base_fatigue_applied", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Boolean> RCT_OUTPUT_GRANITE_BLAST =
        PersistentDataKey.of(COMPONENT, "rct_output_granite_blast", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Boolean> RCT_OUTPUT_GRANITE_BLAST_LATCHED =
        PersistentDataKey.of(COMPONENT, "rct_output_granite_blast_latched", PersistentDataType.BOOLEAN);
    public static final PersistentDataKey<Double> RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_REMAINDER =
        PersistentDataKey.of(COMPONENT, "rct_output_granite_charge_fatigue_remainder", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Integer> RCT_OUTPUT_GRANITE_CHARGE_FATIGUE_TICKS =
        PersistentDataKey.of(COMPONENT, "rct_output_granite_charge_fatigue_ticks", PersistentDataType.INT);

    private IshigoriEntityData() {}
}
