/*
 * Builds client-side variants of the cooldown effects. create maps each
 * JjaCooldownMobEffectFactory.Kind to a private subclass of the matching common effect, and its
 * signature fits the function that JjaCooldownMobEffectFactory.install takes. Each subclass
 * overrides initializeClient to give Forge an IClientMobEffectExtensions that draws its icon. Four
 * variants get their icon from CooldownIconCatalog through CooldownMobEffectIconRenderer. The red
 * flowing scale variant instead hands UpstreamMobEffectIconRenderer a texture from the
 * jujutsucraft namespace.
 */
package com.miravio.jja.jujutsu.ct.effect.client;

import com.miravio.jja.jujutsu.ct.effect.DollCooldownMobEffect;
import com.miravio.jja.jujutsu.ct.effect.JjaCooldownMobEffectFactory;
import com.miravio.jja.jujutsu.ct.effect.JjaMobEffectFactory;
import com.miravio.jja.jujutsu.ct.effect.RedFlowingScaleMobEffect;
import com.miravio.jja.jujutsu.ct.effect.RikaCooldownMobEffect;
import com.miravio.jja.jujutsu.ct.effect.SukunaSuppressionMobEffect;
import com.miravio.jja.jujutsu.ct.effect.TeleportCooldownMobEffect;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public final class JjaClientCooldownMobEffectFactory {
    private JjaClientCooldownMobEffectFactory() {
    }

    public static MobEffect create(JjaCooldownMobEffectFactory.Kind kind) {
        // The switch has no default branch and must list every Kind constant; a new constant also
        // needs a new client subclass below.
        return switch (kind) {
            case TELEPORT -> new TeleportClientEffect();
            case DOLL -> new DollClientEffect();
            case RIKA -> new RikaClientEffect();
            case SUKUNA_SUPPRESSION -> new SukunaSuppressionClientEffect();
            case RED_FLOWING_SCALE -> new RedFlowingScaleClientEffect();
        };
    }

    /**
     * Each subclass below names its own JjaMobEffectFactory.Kind constant for the icon lookup.
     * That enum is separate from the Kind passed to create, so a renamed or added constant has to
     * be matched in both places.
     */
    private static final class TeleportClientEffect extends TeleportCooldownMobEffect {
        @Override
        public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
            // The renderer is created from the catalog spec each time Forge calls initializeClient
            // on this instance.
            consumer.accept(CooldownMobEffectIconRenderer.create(CooldownIconCatalog.spec(JjaMobEffectFactory.Kind.TELEPORT)));
        }
    }

    private static final class DollClientEffect extends DollCooldownMobEffect {
        @Override
        public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
            consumer.accept(CooldownMobEffectIconRenderer.create(CooldownIconCatalog.spec(JjaMobEffectFactory.Kind.DOLL)));
        }
    }

    private static final class RikaClientEffect extends RikaCooldownMobEffect {
        @Override
        public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
            consumer.accept(CooldownMobEffectIconRenderer.create(CooldownIconCatalog.spec(JjaMobEffectFactory.Kind.RIKA)));
        }
    }

    private static final class SukunaSuppressionClientEffect extends SukunaSuppressionMobEffect {
        @Override
        public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
            consumer.accept(CooldownMobEffectIconRenderer.create(CooldownIconCatalog.spec(JjaMobEffectFactory.Kind.SUKUNA_SUPPRESSION)));
        }
    }

    /**
     * This variant is the only one that does not go through CooldownIconCatalog; it draws a fixed
     * texture path instead.
     */
    private static final class RedFlowingScaleClientEffect extends RedFlowingScaleMobEffect {
        @Override
        public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
            consumer.accept(UpstreamMobEffectIconRenderer.create(
                    ResourceLocation.fromNamespaceAndPath("jujutsucraft", "textures/mob_effect/death_painting_blood.png")));
        }
    }
}
