/*
 * Adds a flee-from-living-entity goal to each CockroachLarvaEntity through
 * CockroachLarvaEntityAdapter once m_8099_ finishes.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.CockroachLarvaEntityAdapter;

import net.mcreator.jujutsucraft.entity.CockroachLarvaEntity;
import net.minecraft.world.entity.PathfinderMob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CockroachLarvaEntity.class, remap = false)
public abstract class CockroachLarvaEntityMixin {
    @Inject(method = "m_8099_", at = @At("TAIL"), remap = false, require = 1)
    private void jja$addFleeLivingEntityGoal(CallbackInfo callbackInfo) {
        // TAIL places the call after the entity's own code in m_8099_ has run, so the added goal
        // joins whatever that method already set up.
        CockroachLarvaEntityAdapter.addFleeLivingEntityGoal((PathfinderMob) (Object) this);
    }
}
