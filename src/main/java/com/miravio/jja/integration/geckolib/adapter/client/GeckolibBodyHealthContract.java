/*
 * Exposes body health, render-scope and mirroring queries to the GeckoLib adapters through
 * package-private static methods. The nested Part enum wraps BodyPart, so the adapters use their
 * own type and convert at each call: Part.of maps a BodyPart in, and the private bodyPart helper
 * maps a Part back, with null passing through both ways. renderOnly and withArmOverride run a
 * Runnable inside a BodyPartGeoRenderScope scope. onlyVisiblePart, woundOverlay and armOverride
 * read that scope's current values back.
 */
package com.miravio.jja.integration.geckolib.adapter.client;

import com.miravio.jja.combat.animation.client.PhysicalAttackAnimationMirrorClientState;
import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyHealthEntityProfile;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.PlayerBodyHealthState;
import com.miravio.jja.jujutsu.body.client.BodyHealthClientSync;
import com.miravio.jja.jujutsu.body.client.BodyHealthDamageOverlayState;
import com.miravio.jja.jujutsu.body.client.BodyHealthHeadOnlyModelAlignmentService;
import com.miravio.jja.jujutsu.body.client.BodyHealthPartOverlay;
import com.miravio.jja.jujutsu.body.client.BodyPartGeoRenderScope;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * What the GeckoLib render adapters ask of body health, mirroring and the render scopes. Nothing
 * is decided here: each call forwards to the body or combat client code.
 */
@OnlyIn(Dist.CLIENT)
final class GeckolibBodyHealthContract {
    private GeckolibBodyHealthContract() {
    }

    /**
     * The body parts a GeckoLib bone can stand for.
     */
    enum Part {
        HEAD(BodyPart.HEAD),
        TORSO(BodyPart.TORSO),
        RIGHT_ARM(BodyPart.RIGHT_ARM),
        LEFT_ARM(BodyPart.LEFT_ARM),
        RIGHT_EXTRA_ARM(BodyPart.RIGHT_EXTRA_ARM),
        LEFT_EXTRA_ARM(BodyPart.LEFT_EXTRA_ARM),
        RIGHT_LEG(BodyPart.RIGHT_LEG),
        LEFT_LEG(BodyPart.LEFT_LEG);

        /**
         * The one BodyPart this constant stands for; Part.of finds a constant by comparing this
         * field, so two constants sharing one BodyPart would make the later one unreachable.
         */
        private final BodyPart bodyPart;

        Part(BodyPart bodyPart) {
            this.bodyPart = bodyPart;
        }

        BodyPart bodyPart() {
            return bodyPart;
        }

        boolean isArm() {
            return bodyPart.isArm();
        }

        /**
         * Scans values() in declaration order and returns the first constant whose BodyPart is the
         * same enum value, e.g. BodyPart.LEFT_LEG gives LEFT_LEG on the eighth check. A null
         * argument, or a BodyPart no constant wraps, gives null.
         */
        @Nullable
        static Part of(@Nullable BodyPart bodyPart) {
            if (bodyPart == null) {
                return null;
            }
            for (Part part : values()) {
                if (part.bodyPart == bodyPart) {
                    return part;
                }
            }
            return null;
        }
    }

    /**
     * Null-tolerant unwrap, so resolvePartOverlay and resolveWoundOverlay can take a null Part and
     * pass null on.
     */
    @Nullable
    private static BodyPart bodyPart(@Nullable Part part) {
        return part == null ? null : part.bodyPart();
    }

    /**
     * The part shown alone while a dropped part is drawn, or null outside such a render.
     */
    @Nullable
    static Part onlyVisiblePart() {
        return Part.of(BodyPartGeoRenderScope.onlyPart());
    }

    /**
     * Boxed, so null can come straight through from the scope unchanged.
     */
    @Nullable
    static Integer woundOverlay() {
        return BodyPartGeoRenderScope.woundOverlay();
    }

    @Nullable
    static Part armOverride() {
        return Part.of(BodyPartGeoRenderScope.armOverride());
    }

    /**
     * The part must not be null, since it is unwrapped before the call; renderAction is handed to
     * the scope along with the part and overlay.
     */
    static void renderOnly(Part part, int woundOverlay, Runnable renderAction) {
        BodyPartGeoRenderScope.renderOnly(part.bodyPart(), woundOverlay, renderAction);
    }

    static void withArmOverride(Part part, Runnable renderAction) {
        BodyPartGeoRenderScope.withArmOverride(part.bodyPart(), renderAction);
    }

    static boolean isEnabled(LivingEntity entity) {
        return BodyHealthClientSync.isEnabled(entity);
    }

    static boolean isCompatible(LivingEntity entity) {
        return BodyHealthEntityProfile.isCompatible(entity);
    }

    /**
     * A missing or uninitialized state shows every part; otherwise a part at zero is hidden.
     */
    static boolean isVisible(LivingEntity entity, Part part) {
        PlayerBodyHealthState state = BodyHealthAccess.getState(entity);
        // A null state is checked first so isInitialized is never called on null, and an
        // uninitialized state is checked before isPartZero, so both cases count as visible.
        return state == null || !state.isInitialized() || !state.isPartZero(part.bodyPart());
    }

    static boolean shouldAlignHeadOnlyRoot(LivingEntity entity, Part part, @Nullable String boneName) {
        return BodyHealthHeadOnlyModelAlignmentService.shouldAlignHeadOnlyGeoRootHead(entity, part.bodyPart(), boneName);
    }

    static int resolveVanillaDamageOverlay(LivingEntity entity, int packedOverlay) {
        return BodyHealthDamageOverlayState.resolveVanillaDamageOverlay(entity, packedOverlay);
    }

    static boolean shouldControlRendering(LivingEntity entity) {
        return BodyHealthPartOverlay.shouldControlRendering(entity);
    }

    /**
     * Unlike renderOnly and isVisible, the part may be null here; it is forwarded as a null
     * BodyPart.
     */
    static int resolvePartOverlay(LivingEntity entity, @Nullable Part part, int packedOverlay) {
        return BodyHealthDamageOverlayState.resolvePartOverlay(entity, bodyPart(part), packedOverlay);
    }

    static int resolveWoundOverlay(LivingEntity entity, @Nullable Part part) {
        return BodyHealthPartOverlay.resolveWoundOverlay(entity, bodyPart(part));
    }

    static int resolveLayerOverlay(LivingEntity entity, int packedOverlay) {
        return BodyHealthDamageOverlayState.resolveLayerOverlay(entity, packedOverlay);
    }

    /**
     * The mirroring queries take any Entity, not only a LivingEntity.
     */
    static boolean shouldMirror(Entity entity) {
        return PhysicalAttackAnimationMirrorClientState.shouldMirror(entity);
    }

    static boolean shouldMirrorToLeft(Entity entity) {
        return PhysicalAttackAnimationMirrorClientState.shouldMirrorToLeft(entity);
    }
}
