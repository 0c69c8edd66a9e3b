/*
 * Decides whether a moving entity should skip colliding with a wooden spear that has the same
 * owner, and carries the owner UUID in spawn data. The Entity overloads gather the facts: whether
 * the other entity is a spear type, whether the mover counts as a root owner, the mover's UUID,
 * the mover's owner UUID and the other's owner UUID. They pass these to the boolean overloads,
 * which match the other's owner against the mover itself or the mover's owner. The "between"
 * variant checks both directions. The spawn-data pair must write and read at the same buffer
 * position.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.hanami;

import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

/**
 * Shared behavior for the Hanami wooden-spear entities.
 */
public final class HanamiWoodenSpearCollisionService {

    private HanamiWoodenSpearCollisionService() {
    }

    /**
     * Null entities return false. Both the mover's UUID and its owner's UUID are passed, so a
     * spear owned by either one matches.
     */
    public static boolean shouldDisableCollisionWithOwnRoot(Entity projectile, Entity other) {
        return projectile != null && other != null && shouldDisableCollisionWithOwnRoot(
                isWoodenRootEntity(other),
                isHanamiRootOwner(projectile),
                projectile.m_20149_(),
                JjcEntityRelations.ownerUuid(projectile),
                JjcEntityRelations.ownerUuid(other));
    }

    public static boolean shouldDisableCollisionBetweenOwnRoot(Entity projectile, Entity other) {
        // Either entity may be the spear, so the order of the arguments does not matter.
        return shouldDisableCollisionWithOwnRoot(projectile, other)
                || shouldDisableCollisionWithOwnRoot(other, projectile);
    }

    static boolean shouldDisableCollisionWithOwnRoot(boolean otherIsWoodenRoot, boolean moverIsHanamiRootOwner,
                                                     String moverUuid, String otherOwnerUuid) {
        // Passes an empty mover-owner UUID, which can never match because empty other-owner values
        // are rejected below; only a direct match with the mover's UUID can succeed.
        return shouldDisableCollisionWithOwnRoot(
                otherIsWoodenRoot, moverIsHanamiRootOwner, moverUuid, "", otherOwnerUuid);
    }

    static boolean shouldDisableCollisionWithOwnRoot(boolean otherIsWoodenRoot, boolean moverIsHanamiRootOwner,
                                                     String moverUuid, String moverOwnerUuid,
                                                     String otherOwnerUuid) {
        if (!otherIsWoodenRoot || !moverIsHanamiRootOwner) {
            return false;
        }
        // A null or empty other owner never matches, so two entities with no owners are not paired
        // up through empty strings.
        return otherOwnerUuid != null && !otherOwnerUuid.isEmpty()
                && (otherOwnerUuid.equals(moverUuid) || otherOwnerUuid.equals(moverOwnerUuid));
    }

    public static void writeOwnerSpawnData(Entity projectile, FriendlyByteBuf buffer) {
        // Writes the owner UUID as a UTF string, which readOwnerSpawnData reads back and stores as
        // the projectile's owner.
        buffer.m_130070_(JjcEntityRelations.ownerUuid(projectile));
    }

    public static void readOwnerSpawnData(Entity projectile, FriendlyByteBuf buffer) {
        JjcEntityRelations.setOwnerUuid(projectile, buffer.m_130277_());
    }

    private static boolean isHanamiRootOwner(Entity projectile) {
        // A mover qualifies if it has technique 14, the same id the selection service uses, or if
        // it is one of the two listed entity types.
        return projectile != null && (
                JjcPlayerStates.hasTechnique(projectile, HanamiTechniqueSelectionService.CURSE_TECHNIQUE_ID)
                        || projectile.m_6095_() == JjcEntityTypes.get(JjcEntityType.HANAMI)
                        || projectile.m_6095_() == JjcEntityTypes.get(JjcEntityType.ENTITY_TREE_HANAMI));
    }

    private static boolean isWoodenRootEntity(Entity entity) {
        return entity != null && (entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.WOODEN_SPEAR_1)
                || entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.WOODEN_SPEAR_2));
    }
}
