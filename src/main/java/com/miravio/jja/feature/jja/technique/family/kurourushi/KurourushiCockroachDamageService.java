/*
 * Decides whether an attack on an entity should be cancelled. The answer is yes only when the
 * target's type is the cockroach entity type and the damage source matches one of two damage
 * types. A null entity or a null source always yields false.
 */
package com.miravio.jja.feature.jja.technique.family.kurourushi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;

public final class KurourushiCockroachDamageService {
    private KurourushiCockroachDamageService() {
    }

    public static boolean shouldCancelAttack(@Nullable Entity entity, @Nullable DamageSource damageSource) {
        return isCockroach(entity) && isIgnoredSuffocationDamage(damageSource);
    }

    public static boolean isIgnoredSuffocationDamage(@Nullable DamageSource damageSource) {
        // The source matches when it belongs to either of the two listed DamageTypes. Any other
        // type lets the attack through.
        return damageSource != null
                && (damageSource.m_276093_(DamageTypes.f_268612_)
                || damageSource.m_276093_(DamageTypes.f_268613_));
    }

    private static boolean isCockroach(@Nullable Entity entity) {
        // The check compares the entity's type with the registered COCKROACHES type, so subclasses
        // or other entity types never match.
        return entity != null && entity.m_6095_() == JujutsucraftModEntities.COCKROACHES.get();
    }
}
