/*
 * Keeps an attack's origin on its entity as four typed keys grouped under one "attack_origin"
 * component: kind, skill id, owner UUID and creation time. Reads and presence checks go one key at
 * a time through EntityPersistentData, and clear drops the whole component at once. capture
 * records each key's value together with whether it was stored, and restore rebuilds exactly that
 * set, so a caller can save the state, overwrite it and roll it back.
 */
package com.miravio.jja.integration.forge.entitydata.combat;

import com.miravio.jja.combat.damage.AttackOriginPersistence;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class ForgeAttackOriginPersistence implements AttackOriginPersistence.Access {
    static final String COMPONENT = "attack_origin";
    static final PersistentDataKey<String> KIND = PersistentDataKey.of(COMPONENT, "kind", PersistentDataType.STRING);
    static final PersistentDataKey<Integer> SKILL_ID =
            PersistentDataKey.of(COMPONENT, "skill_id", PersistentDataType.INT);
    static final PersistentDataKey<UUID> OWNER = PersistentDataKey.of(COMPONENT, "owner", PersistentDataType.UUID);
    /**
     * When no creation time is stored, the key reads as Long.MIN_VALUE, which is supplied here.
     */
    static final PersistentDataKey<Long> CREATED_AT =
            PersistentDataKey.of(COMPONENT, "created_at", PersistentDataType.LONG, () -> Long.MIN_VALUE);

    @Override
    public String originId(@Nullable Entity entity) {
        return EntityPersistentData.get(entity, KIND);
    }

    @Override
    public int skillId(@Nullable Entity entity) {
        return EntityPersistentData.get(entity, SKILL_ID);
    }

    /**
     * Separates a stored skill id from whatever skillId returns when the key is absent.
     */
    @Override
    public boolean hasSkillId(@Nullable Entity entity) {
        return EntityPersistentData.contains(entity, SKILL_ID);
    }

    @Override
    public long createdAt(@Nullable Entity entity) {
        return EntityPersistentData.get(entity, CREATED_AT);
    }

    @Override
    @Nullable
    public UUID ownerUuid(@Nullable Entity entity) {
        return EntityPersistentData.get(entity, OWNER);
    }

    @Override
    public void write(Entity entity, String originId, int skillId, @Nullable UUID ownerUuid, long createdAt) {
        // The four keys are set one after another as separate writes, not as one combined write.
        EntityPersistentData.set(entity, KIND, originId);
        EntityPersistentData.set(entity, SKILL_ID, skillId);
        EntityPersistentData.set(entity, OWNER, ownerUuid);
        EntityPersistentData.set(entity, CREATED_AT, createdAt);
    }

    @Override
    public void clear(Entity entity) {
        EntityPersistentData.clearComponent(entity, COMPONENT);
    }

    @Override
    public AttackOriginPersistence.Snapshot capture(@Nullable Entity entity) {
        // Each value is paired with its presence flag, so restore can skip keys that were absent
        // instead of writing their defaults.
        return new AttackOriginPersistence.Snapshot(
                EntityPersistentData.contains(entity, KIND),
                EntityPersistentData.get(entity, KIND),
                EntityPersistentData.contains(entity, SKILL_ID),
                EntityPersistentData.get(entity, SKILL_ID),
                EntityPersistentData.contains(entity, OWNER),
                EntityPersistentData.get(entity, OWNER),
                EntityPersistentData.contains(entity, CREATED_AT),
                EntityPersistentData.get(entity, CREATED_AT));
    }

    @Override
    public void restore(Entity entity, AttackOriginPersistence.Snapshot snapshot) {
        // Clearing first drops keys set since the capture; without it, a key absent from the
        // snapshot would keep its current value.
        EntityPersistentData.clearComponent(entity, COMPONENT);
        if (snapshot.originPresent()) {
            EntityPersistentData.set(entity, KIND, snapshot.originId());
        }
        if (snapshot.skillIdPresent()) {
            EntityPersistentData.set(entity, SKILL_ID, snapshot.skillId());
        }
        if (snapshot.ownerPresent()) {
            EntityPersistentData.set(entity, OWNER, snapshot.ownerUuid());
        }
        if (snapshot.createdAtPresent()) {
            EntityPersistentData.set(entity, CREATED_AT, snapshot.createdAt());
        }
    }
}
