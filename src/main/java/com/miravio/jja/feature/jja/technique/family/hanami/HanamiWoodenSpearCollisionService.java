/*
 * Decides whether a moving entity should pass through a wooden spear entity that belongs to it or
 * to its own owner, and carries the owner UUID in spawn data. The entity overloads resolve three
 * facts: whether the obstacle is one of the two wooden spear types, whether the mover counts as a
 * Hanami root owner, and each side's owner UUID. They then hand these to a pure boolean overload
 * that holds the actual rule. writeOwnerSpawnData and readOwnerSpawnData must be used as a pair,
 * because each writes or reads a single string at the same buffer position.
 */
package com.miravio.jja.feature.jja.technique.family.hanami;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

public final class HanamiWoodenSpearCollisionService {
    private HanamiWoodenSpearCollisionService() {
    }

    /**
     * Direction matters: only the obstacle is checked for spear type and only the mover for
     * ownership. A null on either side keeps normal collision.
     */
    public static boolean shouldDisableCollisionWithOwnRoot(Entity mover, Entity obstacle) {
        if (mover == null || obstacle == null) {
            return false;
        }
        return shouldDisableCollisionWithOwnRoot(
                isWoodenRootEntity(obstacle),
                isHanamiRootOwner(mover),
                mover.m_20149_(),
                JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(mover),
                JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(obstacle)
        );
    }

    /**
     * Tries both orderings, so the result holds whichever of the two entities is the spear.
     */
    public static boolean shouldDisableCollisionBetweenOwnRoot(Entity first, Entity second) {
        return shouldDisableCollisionWithOwnRoot(first, second) || shouldDisableCollisionWithOwnRoot(second, first);
    }

    /**
     * Passing "" as the mover's owner leaves only the direct match, because the rule rejects an
     * empty ownerUuid and a non-empty one never equals "".
     */
    static boolean shouldDisableCollisionWithOwnRoot(
            boolean wooden,
            boolean hanamiOwner,
            String moverUuid,
            String ownerUuid
    ) {
        return shouldDisableCollisionWithOwnRoot(wooden, hanamiOwner, moverUuid, "", ownerUuid);
    }

    /**
     * Both flags must be true, and a null or empty spear owner never matches, so unowned spears
     * keep colliding. Example: a spear owner "a" matches a mover whose UUID is "a", or a mover
     * whose own owner is "a".
     */
    static boolean shouldDisableCollisionWithOwnRoot(
            boolean wooden,
            boolean hanamiOwner,
            String moverUuid,
            String moverOwnerUuid,
            String ownerUuid
    ) {
        if (!wooden || !hanamiOwner) {
            return false;
        }
        return (ownerUuid != null && !ownerUuid.isEmpty())
                && (ownerUuid.equals(moverUuid) || ownerUuid.equals(moverOwnerUuid));
    }

    public static void writeOwnerSpawnData(Entity entity, FriendlyByteBuf buffer) {
        buffer.m_130070_(JjaJujutsucraftRuntimeApi.jjaGetOwnerUuid(entity));
    }

    public static void readOwnerSpawnData(Entity entity, FriendlyByteBuf buffer) {
        JjaJujutsucraftRuntimeApi.jjaSetOwnerUuid(entity, buffer.m_130277_());
    }

    /**
     * Technique id 14 or either of the two Hanami entity types qualifies.
     */
    private static boolean isHanamiRootOwner(Entity entity) {
        return entity != null
                && (JjaJujutsucraftRuntimeApi.jjaHasCurseTechnique(entity, 14)
                || entity.m_6095_() == JujutsucraftModEntities.HANAMI.get()
                || entity.m_6095_() == JujutsucraftModEntities.ENTITY_TREE_HANAMI.get());
    }

    private static boolean isWoodenRootEntity(Entity entity) {
        return entity != null
                && (entity.m_6095_() == JujutsucraftModEntities.WOODEN_SPEAR_1.get()
                || entity.m_6095_() == JujutsucraftModEntities.WOODEN_SPEAR_2.get());
    }
}
