/*
 * Stops pass-through plant blocks from being broken by wood attacks. A destroy-speed check returns
 * -1 when the block is a pass-through plant and the source entity counts as a protected wood
 * attack. A source counts if its persistent data carries the protection flag, if it is a wooden
 * ball, or if it is one of two wooden spear types whose resolved living owner has curse technique
 * 14. runWithBlockDestroyProtection sets that flag on a carrier only while an action runs, so
 * block breaks inside the action see it.
 */
package com.miravio.jja.feature.jja.technique.family.hanami;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public final class HanamiWoodAttackBlockProtectionService {
    public static final String KEY_BLOCK_DESTROY_PROTECTION = "jjaHanamiWoodAttackBlockDestroyProtection";

    private HanamiWoodAttackBlockProtectionService() {
    }

    /**
     * With no carrier, the action still runs but nothing is flagged, so its block breaks are not
     * protected.
     */
    public static void runWithBlockDestroyProtection(@Nullable Entity carrier, Runnable action) {
        if (carrier == null) {
            action.run();
            return;
        }
        CompoundTag data = carrier.getPersistentData();
        // Recording whether the key existed lets the finally block remove the key instead of
        // leaving false behind. Nested calls restore the outer call's true value.
        boolean hadPrevious = data.m_128441_(KEY_BLOCK_DESTROY_PROTECTION);
        boolean previous = data.m_128471_(KEY_BLOCK_DESTROY_PROTECTION);
        data.m_128379_(KEY_BLOCK_DESTROY_PROTECTION, true);
        try {
            action.run();
        } finally {
            // Restore the flag to its state before the action ran
            if (hadPrevious) {
                data.m_128379_(KEY_BLOCK_DESTROY_PROTECTION, previous);
            } else {
                data.m_128473_(KEY_BLOCK_DESTROY_PROTECTION);
            }
        }
    }

    /**
     * Example: original 1.5 on a pass-through plant with a flagged source gives -1.0; on any other
     * block it returns 1.5 unchanged.
     */
    public static float resolveDestroySpeed(
            float original,
            @Nullable BlockState state,
            @Nullable LevelAccessor world,
            @Nullable Entity sourceEntity
    ) {
        return resolveProtectedDestroySpeed(
                original,
                state != null && HanamiPlantAbsorptionRules.isPassThroughPlant(state),
                isProtectedWoodAttackSource(world, sourceEntity)
        );
    }

    // A negative destroy speed keeps the block from being broken
    static float resolveProtectedDestroySpeed(float original, boolean passThroughPlant, boolean protectedWoodAttackSource) {
        return shouldProtectPassThroughPlantDestroy(passThroughPlant, protectedWoodAttackSource) ? -1.0F : original;
    }

    static boolean shouldProtectPassThroughPlantDestroy(boolean passThroughPlant, boolean protectedWoodAttackSource) {
        return passThroughPlant && protectedWoodAttackSource;
    }

    static boolean isProtectedWoodAttackSource(boolean runtimeFlag, boolean jjaWoodenBall, boolean hanamiWoodenRoot) {
        return runtimeFlag || jjaWoodenBall || hanamiWoodenRoot;
    }

    private static boolean isProtectedWoodAttackSource(@Nullable LevelAccessor world, @Nullable Entity sourceEntity) {
        if (sourceEntity == null) {
            return false;
        }
        return isProtectedWoodAttackSource(
                sourceEntity.getPersistentData().m_128471_(KEY_BLOCK_DESTROY_PROTECTION),
                HanamiWoodenBallService.isJjaWoodenBall(sourceEntity),
                isHanamiWoodenRootSource(world, sourceEntity)
        );
    }

    private static boolean isHanamiWoodenRootSource(@Nullable LevelAccessor world, Entity sourceEntity) {
        if (!isWoodenRoot(sourceEntity)) {
            return false;
        }
        // Without a world no owner can be resolved, so the spear is not treated as protected.
        Entity owner = world == null ? null : JjaJujutsucraftRuntimeApi.jjaResolveRootLivingOwner(world, sourceEntity);
        return owner != null && JjaJujutsucraftRuntimeApi.jjaHasCurseTechnique(owner, 14);
    }

    private static boolean isWoodenRoot(Entity entity) {
        return entity.m_6095_() == JujutsucraftModEntities.WOODEN_SPEAR_1.get()
                || entity.m_6095_() == JujutsucraftModEntities.WOODEN_SPEAR_2.get();
    }
}
