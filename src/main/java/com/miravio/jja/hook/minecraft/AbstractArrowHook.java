/*
 * Routes an arrow hit through IshigoriGraniteBlastRctOutputService before the wrapped original
 * damage operation runs. A second check lets the same service decide whether knockback from the
 * arrow is suppressed.
 */
package com.miravio.jja.hook.minecraft;

import com.miravio.jja.feature.jja.technique.family.ishigori.IshigoriGraniteBlastRctOutputService;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;

public final class AbstractArrowHook {
    private AbstractArrowHook() {}

    public static boolean hurtEntityFromArrow(AbstractArrow self, Entity entity, DamageSource damageSource, float damage, Operation<Boolean> original) {
        // A true result reports the hit as landed without ever running the original damage call;
        // otherwise the original gets the same entity, source and damage.
        if (IshigoriGraniteBlastRctOutputService.tryApplyRctOutputOnly(self, entity, damageSource, damage)) {
            return true;
        }
        return original.call(entity, damageSource, damage);
    }

    public static boolean shouldSuppressRctGraniteKnockback(AbstractArrow self, Entity entity) {
        return IshigoriGraniteBlastRctOutputService.shouldSuppressNonCursedRctGraniteKnockback(self, entity);
    }
}
