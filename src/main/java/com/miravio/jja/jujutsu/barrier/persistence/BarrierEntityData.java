/*
 * Declares one persistent compound-tag key, old_block_entity, filed under the component string
 * "domain", the same string DomainEntityData uses.
 */
package com.miravio.jja.jujutsu.barrier.persistence;

import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import net.minecraft.nbt.CompoundTag;

public final class BarrierEntityData {
    public static final String COMPONENT = "domain";

    public static final PersistentDataKey<CompoundTag> OLD_BLOCK_ENTITY =
            PersistentDataKey.of(COMPONENT, "old_block_entity", PersistentDataType.COMPOUND);

    private BarrierEntityData() {}
}
