/*
 * Adjusts ranged ammo after the native setup. It can change the Strength effect instance, and it
 * removes a spawned entity when a domain rule forbids it. Kept entities receive core propagation,
 * technique-projectile tags and the captured Purple level.
 */
package com.miravio.jja.integration.jjc.adapter;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SetRangedAmmoProcedureAdapter {
    private SetRangedAmmoProcedureAdapter() {
    }

    public static MobEffectInstance adjustEffectInstance(Entity source, MobEffectInstance effectInstance) {
        return JjcRangedAmmoExecutionAdapterSupport.adjustStrengthEffect(source, effectInstance);
    }

    public static void afterNativeSetup(Entity source, Entity spawnedEntity) {
        // A disallowed spawn is discarded and the method returns at once, so it gets no
        // propagation, tagging or Purple capture.
        if (JjcRangedAmmoExecutionAdapterSupport.isDomainSideEffectDisallowed(source, spawnedEntity)) {
            spawnedEntity.m_146870_();
            return;
        }
        // The flag is true only when the source is a LivingEntity carrying the CURSED_TECHNIQUE
        // effect. Any other source passes false.
        JjcRangedAmmoExecutionAdapterSupport.propagateCore(
                source,
                spawnedEntity,
                source instanceof LivingEntity livingEntity
                        && livingEntity.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get()));
        RangedAmmoTechniqueAdapterSupport.markTechniqueProjectile(source, spawnedEntity);
        AIPurpleProcedureAdapter.capturePurpleEffectiveLevel(source, spawnedEntity);
    }
}
