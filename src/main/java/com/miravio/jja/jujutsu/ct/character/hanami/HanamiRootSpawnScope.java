/*
 * Stores, removes and reads back a directed root spawn scope in an entity's persistent data. The
 * scope is a position, a target point, a charge value and a flower flag, with ROOT_DIRECT_SCOPE as
 * the flag that marks it present. Reading returns null unless that flag is set, so clearing the
 * flag alone is enough to make the scope disappear for readers.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class HanamiRootSpawnScope {
    private HanamiRootSpawnScope() {
    }

    /**
     * Writes the flag first along with all eight values, so a later resolve always finds a
     * complete scope. Calling it again simply overwrites the previous scope.
     */
    static void setDirectedRootSpawnScope(CompoundTag data, Vec3 position, Vec3 target, double charge, boolean flowerRoot) {
        EntityPersistentData.set(data, HanamiEntityData.ROOT_DIRECT_SCOPE, true);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_DIRECT_SCOPE_X, position.f_82479_);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_DIRECT_SCOPE_Y, position.f_82480_);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_DIRECT_SCOPE_Z, position.f_82481_);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_DIRECT_SCOPE_TARGET_X, target.f_82479_);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_DIRECT_SCOPE_TARGET_Y, target.f_82480_);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_DIRECT_SCOPE_TARGET_Z, target.f_82481_);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_DIRECT_SCOPE_CHARGE, charge);
        EntityPersistentData.set(data, HanamiEntityData.ROOT_DIRECT_SCOPE_FLOWER, flowerRoot);
    }

    /**
     * Removes all nine keys, not just the flag, so no stale coordinates, charge or flower value
     * are left in the entity data.
     */
    static void clearDirectedRootSpawnScope(CompoundTag data) {
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_DIRECT_SCOPE);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_DIRECT_SCOPE_X);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_DIRECT_SCOPE_Y);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_DIRECT_SCOPE_Z);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_DIRECT_SCOPE_TARGET_X);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_DIRECT_SCOPE_TARGET_Y);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_DIRECT_SCOPE_TARGET_Z);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_DIRECT_SCOPE_CHARGE);
        EntityPersistentData.clear(data, HanamiEntityData.ROOT_DIRECT_SCOPE_FLOWER);
    }

    /**
     * Rebuilds the DirectedRootSpawnScope from the same keys the setter writes, in the order
     * position, target, charge, flower.
     */
    @Nullable
    static HanamiRootSpawnService.DirectedRootSpawnScope resolveDirectedRootSpawnScope(Entity owner) {
        CompoundTag data = owner.getPersistentData();
        // An absent or false flag means no scope, and the stored coordinates are then never read.
        if (!EntityPersistentData.get(data, HanamiEntityData.ROOT_DIRECT_SCOPE)) {
            return null;
        } else {
            return new HanamiRootSpawnService.DirectedRootSpawnScope(new Vec3(EntityPersistentData.get(data, HanamiEntityData.ROOT_DIRECT_SCOPE_X), EntityPersistentData.get(data, HanamiEntityData.ROOT_DIRECT_SCOPE_Y), EntityPersistentData.get(data, HanamiEntityData.ROOT_DIRECT_SCOPE_Z)), new Vec3(EntityPersistentData.get(data, HanamiEntityData.ROOT_DIRECT_SCOPE_TARGET_X), EntityPersistentData.get(data, HanamiEntityData.ROOT_DIRECT_SCOPE_TARGET_Y), EntityPersistentData.get(data, HanamiEntityData.ROOT_DIRECT_SCOPE_TARGET_Z)), EntityPersistentData.get(data, HanamiEntityData.ROOT_DIRECT_SCOPE_CHARGE), EntityPersistentData.get(data, HanamiEntityData.ROOT_DIRECT_SCOPE_FLOWER));
        }
    }
}
