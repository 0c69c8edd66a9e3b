/*
 * Runs on the client and wraps three procedure calls made while the default overlay handles its
 * render event. The two cooldown-text calls run inside a lower-HUD duration scope opened by
 * OverlayDefaultOverlayAdapter, and the cursed-power text is post-processed by the same adapter.
 * Each wrapper must match exactly its own target call, as require = 1 fails otherwise.
 */
package com.miravio.jja.mixin.jjc.client;

import com.miravio.jja.integration.jjc.adapter.client.OverlayDefaultOverlayAdapter;
import com.miravio.jja.jujutsu.ct.display.client.CooldownHudClientState;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.client.screens.OverlayDefaultOverlay;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = OverlayDefaultOverlay.class, remap = false)
public abstract class OverlayDefaultOverlayMixin {
    @WrapOperation(
            method = "eventHandler",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/mcreator/jujutsucraft/procedures/OCoolTimeCombatProcedure;execute(Lnet/minecraft/world/entity/Entity;)Ljava/lang/String;"
            ),
            remap = false,
            require = 1
    )
    private static String jja$resolveLowerCombatCooldownText(Entity entity, Operation<String> original) {
        // The scope is opened before the original cooldown procedure runs, so anything that
        // procedure reads through CooldownHudClientState during the call can see the override.
        CooldownHudClientState.LowerHudDurationScope scope =
                OverlayDefaultOverlayAdapter.enterLowerHudDurationOverride();
        // Closing in finally ends the override even when the procedure throws, so it cannot leak
        // into later cooldown text or other HUD drawing.
        try {
            return original.call(entity);
        } finally {
            scope.close();
        }
    }

    @WrapOperation(
            method = "eventHandler",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/mcreator/jujutsucraft/procedures/OCoolTimeProcedure;execute(Lnet/minecraft/world/entity/Entity;)Ljava/lang/String;"
            ),
            remap = false,
            require = 1
    )
    private static String jja$resolveLowerCooldownText(Entity entity, Operation<String> original) {
        // Same bracket as the combat-cooldown wrapper: open the lower-HUD duration override, run
        // the original, and always close the scope afterwards.
        CooldownHudClientState.LowerHudDurationScope scope =
                OverlayDefaultOverlayAdapter.enterLowerHudDurationOverride();
        try {
            return original.call(entity);
        } finally {
            scope.close();
        }
    }

    @WrapOperation(
            method = "eventHandler",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/mcreator/jujutsucraft/procedures/OCursePowerProcedure;execute(Lnet/minecraft/world/entity/Entity;)Ljava/lang/String;"
            ),
            remap = false,
            require = 1
    )
    private static String jja$resolveOkkotsuRikaCEText(Entity entity, Operation<String> original) {
        // Here the original runs without a scope, and its returned text is passed to
        // OverlayDefaultOverlayAdapter.resolveCEText, whose result replaces what the overlay would
        // draw.
        return OverlayDefaultOverlayAdapter.resolveCEText(original.call(entity));
    }
}
