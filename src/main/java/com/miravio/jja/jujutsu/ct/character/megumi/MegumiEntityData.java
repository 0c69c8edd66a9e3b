package com.miravio.jja.jujutsu.ct.character.megumi;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import net.minecraft.nbt.ListTag;

/**
 * Megumi-owned typed entity persistent data. Each key pairs the "megumi" component with a unique
 * name.
 */
final class MegumiEntityData {
    public static final String COMPONENT = "megumi";

    /** Set while a living entity is sunk into shadow fluid. */
    public static final PersistentDataKey<Boolean> SHADOW_SUBMERGED = PersistentDataKey.of(
            COMPONENT, "shadow_submerged", PersistentDataType.BOOLEAN);
    /** Top of the bounding box on the previous tick inside the shadow dimension. */
    public static final PersistentDataKey<Double> SHADOW_PREVIOUS_MAX_Y = PersistentDataKey.of(
            COMPONENT, "shadow_previous_max_y", PersistentDataType.DOUBLE);
    public static final PersistentDataKey<Boolean> UNTAMED_MEGUMI_PARTICIPANTS_INITIALIZED = PersistentDataKey.of(
            COMPONENT, "untamed_participants_initialized", PersistentDataType.BOOLEAN);
    /** String UUIDs of the living entities remembered when an untamed ritual starts. */
    public static final PersistentDataKey<ListTag> UNTAMED_MEGUMI_PARTICIPANTS = PersistentDataKey.of(
            COMPONENT, "untamed_participants", PersistentDataType.LIST);
    /** Marks a Divine Dog manifested incomplete. */
    public static final PersistentDataKey<Boolean> INCOMPLETE_DIVINE_DOG = PersistentDataKey.of(
            COMPONENT, "incomplete_divine_dog", PersistentDataType.BOOLEAN);

    private MegumiEntityData() {
    }
}
