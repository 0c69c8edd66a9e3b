/*
 * Public entry points for Sukuna entity AI: technique choice and dismantle damage tracking. Each
 * method forwards its arguments unchanged to the package-private SukunaEntityAiTechniquePolicy.
 */
package com.miravio.jja.feature.jja.technique.family.sukuna;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class JjaSukunaEntityAiApi {
    private JjaSukunaEntityAiApi() {
    }

    /**
     * Returns candidate unchanged unless owner is a Sukuna entity. For a Sukuna entity, a cleave
     * or open candidate may be swapped for a no-op candidate.
     */
    public static int resolveRandomTechniqueCandidate(@Nullable Entity owner, int candidate) {
        return SukunaEntityAiTechniquePolicy.resolveRandomTechniqueCandidate(owner, candidate);
    }

    /**
     * Call when a dismantle slash touches a target. Passing acceptedTarget as false or a null
     * target makes the call do nothing.
     */
    public static void recordDismantleTargetContact(@Nullable LevelAccessor world,
                                                    @Nullable Entity projectile,
                                                    @Nullable Entity target,
                                                    boolean acceptedTarget) {
        SukunaEntityAiTechniquePolicy.recordDismantleTargetContact(world, projectile, target, acceptedTarget);
    }

    public static void recordReceivedDamage(@Nullable LivingEntity target,
                                            @Nullable DamageSource damageSource,
                                            double amount) {
        SukunaEntityAiTechniquePolicy.recordReceivedDamage(target, damageSource, amount);
    }
}
