/*
 * Filters the player-variable updates made by JujutsuCraft's zone-effect start procedure, by
 * passing every consumer handed to LazyOptional.ifPresent in execute through the adapter before it
 * runs.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.forge.adapter.ZoneEffectStartedappliedProcedureAdapter;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ZoneEffectStartedappliedProcedure;
import net.minecraftforge.common.util.NonNullConsumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = ZoneEffectStartedappliedProcedure.class, remap = false)
public abstract class ZoneEffectStartedappliedProcedureMixin {
    /**
     * The place was inferred: every player variables update in execute (each LazyOptional.ifPresent
     * consumer) is dropped when zone effects must not recover CE.
     */
    @ModifyArg(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraftforge/common/util/LazyOptional;ifPresent(Lnet/minecraftforge/common/util/NonNullConsumer;)V"), index = 0, remap = false, require = 1)
    private static NonNullConsumer<JujutsucraftModVariables.PlayerVariables> jja$resolveConsumer(
            NonNullConsumer<JujutsucraftModVariables.PlayerVariables> consumer) {
        // index = 0 picks ifPresent's only argument; the consumer the adapter returns is the one
        // that actually runs, so returning the given one keeps the update and returning a
        // do-nothing consumer drops it.
        return ZoneEffectStartedappliedProcedureAdapter.resolveConsumer(consumer);
    }
}
