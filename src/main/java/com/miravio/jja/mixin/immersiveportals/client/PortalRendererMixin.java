/*
 * Lets PortalVisibilityAdapter override whether PortalRenderer skips drawing a portal; the
 * renderer's own answer is computed first and passed in.
 */
package com.miravio.jja.mixin.immersiveportals.client;

import com.miravio.jja.integration.immersiveportals.client.PortalVisibilityAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.util.function.Supplier;

import net.minecraft.client.renderer.culling.Frustum;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.PortalRenderer;

@Mixin(value = PortalRenderer.class, remap = false)
public abstract class PortalRendererMixin {
    @ModifyReturnValue(
            method = "shouldSkipRenderingPortal",
            at = @At("RETURN"),
            require = 1
    )
    private static boolean jja$hideScaledDomainPortalsFromCompletePhysicalGifted(
            boolean original,
            Portal portal,
            Supplier<Frustum> frustum
    ) {
        // The frustum supplier is taken only to match the target's parameter list; the adapter
        // decides from the original result and the portal alone, and its return replaces the
        // renderer's answer.
        return PortalVisibilityAdapter.shouldSkip(original, portal);
    }
}
