/*
 * Records, for each source entity, which targets it has already hit during one logical event. Only
 * the latest event id is kept, along with a compound of hit-key flags, under the "logical_hit"
 * component.
 */
package com.miravio.jja.integration.forge.entitydata.combat;

import com.miravio.jja.combat.damage.LogicalHitPersistence;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class ForgeLogicalHitPersistence implements LogicalHitPersistence.Access {
    static final String COMPONENT = "logical_hit";
    static final PersistentDataKey<String> EVENT = PersistentDataKey.of(COMPONENT, "event", PersistentDataType.STRING);
    static final PersistentDataKey<CompoundTag> TARGETS =
            PersistentDataKey.of(COMPONENT, "targets", PersistentDataType.COMPOUND);

    @Override
    public boolean mark(Entity source, String eventId, String hitKey) {
        // A different event id, or none stored yet, starts a new empty target set. Marking "x" for
        // event "a" returns true, doing it again returns false, and marking "x" for event "b"
        // returns true.
        if (!eventId.equals(EntityPersistentData.get(source, EVENT))) {
            EntityPersistentData.set(source, EVENT, eventId);
            EntityPersistentData.set(source, TARGETS, new CompoundTag());
        }
        CompoundTag hitTargets = EntityPersistentData.get(source, TARGETS);
        if (hitTargets.m_128471_(hitKey)) {
            return false;
        }
        hitTargets.m_128379_(hitKey, true);
        // The updated set is stored back under TARGETS before the first hit is reported.
        EntityPersistentData.set(source, TARGETS, hitTargets);
        return true;
    }
}
