/*
 * Hooks two Immersive Portals methods on Portal. The teleport-permission result is passed through
 * PortalAdmissionAdapter, and a finished server-side teleport is reported to the same adapter.
 * @Pseudo lets the mixin be skipped rather than fail when the Portal class is absent.
 */
package com.miravio.jja.mixin.immersiveportals;

import com.miravio.jja.integration.immersiveportals.PortalAdmissionAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.portal.Portal;

@Pseudo
@Mixin(value = Portal.class, remap = false)
public abstract class PortalMixin {
    @ModifyReturnValue(
            method = "canTeleportEntity(Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("RETURN"),
            remap = false,
            require = 1
    )
    private boolean jja$applyDomainSweepAdmission(boolean original, Entity entity) {
        // The native decision is computed first and handed in as original, so the adapter can keep
        // it or return the other value for this portal and entity.
        return PortalAdmissionAdapter.adjust(original, (Portal) (Object) this, entity);
    }

    @Inject(
            method = "onEntityTeleportedOnServer",
            at = @At("RETURN"),
            remap = false,
            require = 1
    )
    private void jja$observeScaledDomainTeleport(Entity entity, CallbackInfo callbackInfo) {
        // Runs at each normal return of onEntityTeleportedOnServer, after the portal's own
        // handling has completed.
        PortalAdmissionAdapter.onTeleported((Portal) (Object) this, entity);
    }
}
