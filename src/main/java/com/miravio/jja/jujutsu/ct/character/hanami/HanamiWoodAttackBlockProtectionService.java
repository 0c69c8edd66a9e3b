/*
 * Blocks the breaking of pass-through plant blocks when the breaker is a protected wood-attack
 * source. A caller can flag a carrier entity by running an action through
 * runWithBlockDestroyProtection, which marks the entity's persistent data only while that action
 * runs. resolveDestroySpeed then checks two things: whether the block is a pass-through plant, and
 * whether the source entity carries that flag, is a wooden ball, or is a wooden spear root owned
 * by a living owner with technique 14. If both hold, the destroy speed becomes -1. The
 * package-private boolean overloads keep the decision itself as pure functions of plain flags.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.jujutsu.ct.jjc.character.hanami.HanamiPlantAbsorptionRules;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public final class HanamiWoodAttackBlockProtectionService {
    public static final String KEY_BLOCK_DESTROY_PROTECTION = "jjaHanamiWoodAttackBlockDestroyProtection";

    private HanamiWoodAttackBlockProtectionService() {
    }

    /**
     * The protection flag is on only while the action runs, and the previous state comes back even
     * if the action throws. A nested call therefore leaves the outer flag intact. With a null
     * carrier the action runs unprotected.
     */
    public static void runWithBlockDestroyProtection(@Nullable Entity carrier, Runnable action) {
        if (carrier == null) {
            action.run();
            return;
        }

        CompoundTag data = carrier.getPersistentData();
        // Presence is recorded apart from the value so the finally block can put back exactly what
        // was there, deleting the key when it was absent instead of leaving a stored false.
        boolean hadPrevious = EntityPersistentData.contains(data, HanamiEntityData.WOOD_ATTACK_BLOCK_DESTROY_PROTECTION);
        boolean previous = EntityPersistentData.get(data, HanamiEntityData.WOOD_ATTACK_BLOCK_DESTROY_PROTECTION);
        EntityPersistentData.set(data, HanamiEntityData.WOOD_ATTACK_BLOCK_DESTROY_PROTECTION, true);
        try {
            action.run();
        } finally {
            if (hadPrevious) {
                EntityPersistentData.set(data, HanamiEntityData.WOOD_ATTACK_BLOCK_DESTROY_PROTECTION, previous);
            } else {
                EntityPersistentData.clear(data, HanamiEntityData.WOOD_ATTACK_BLOCK_DESTROY_PROTECTION);
            }
        }
    }

    /**
     * A null state counts as not a plant, so the original speed is kept. For example, a
     * pass-through plant hit by a wooden ball returns -1 whatever the original speed was.
     */
    public static float resolveDestroySpeed(float original, @Nullable BlockState state, @Nullable LevelAccessor world,
            @Nullable Entity sourceEntity) {
        return resolveProtectedDestroySpeed(original, state != null && HanamiPlantAbsorptionRules.isPassThroughPlant(state),
                isProtectedWoodAttackSource(world, sourceEntity));
    }

    static float resolveProtectedDestroySpeed(float original, boolean passThroughPlant, boolean protectedWoodAttackSource) {
        return shouldProtectPassThroughPlantDestroy(passThroughPlant, protectedWoodAttackSource) ? -1.0F : original;
    }

    static boolean shouldProtectPassThroughPlantDestroy(boolean passThroughPlant, boolean protectedWoodAttackSource) {
        return passThroughPlant && protectedWoodAttackSource;
    }

    /**
     * Any one of the three sources is enough to make the attack protected.
     */
    static boolean isProtectedWoodAttackSource(boolean runtimeFlag, boolean jjaWoodenBall, boolean hanamiWoodenRoot) {
        return runtimeFlag || jjaWoodenBall || hanamiWoodenRoot;
    }

    /**
     * A null source is never protected, and each of the three checks reads the same source entity.
     */
    private static boolean isProtectedWoodAttackSource(@Nullable LevelAccessor world, @Nullable Entity sourceEntity) {
        if (sourceEntity == null) {
            return false;
        }
        return isProtectedWoodAttackSource(
                EntityPersistentData.get(sourceEntity, HanamiEntityData.WOOD_ATTACK_BLOCK_DESTROY_PROTECTION),
                HanamiWoodenBallService.isJjaWoodenBall(sourceEntity),
                isHanamiWoodenRootSource(world, sourceEntity));
    }

    /**
     * A wooden spear counts only when a world is available to resolve its living owner and that
     * owner has technique 14. A spear without an owner is unprotected.
     */
    private static boolean isHanamiWoodenRootSource(@Nullable LevelAccessor world, Entity sourceEntity) {
        if (!isWoodenRoot(sourceEntity)) {
            return false;
        }
        Entity owner = world == null ? null : JjcEntityRelations.rootLivingOwner(world, sourceEntity);
        return owner != null && JjcPlayerStates.hasTechnique(owner, 14);
    }

    private static boolean isWoodenRoot(Entity entity) {
        return entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.WOODEN_SPEAR_1)
                || entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.WOODEN_SPEAR_2);
    }
}
