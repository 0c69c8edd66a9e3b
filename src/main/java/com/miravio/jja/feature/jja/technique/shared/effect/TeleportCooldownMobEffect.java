/*
 * Defines a harmful status effect tinted TELEPORT_COOLDOWN_COLOR, whose client icon is the vanilla
 * ender_pearl item with the jujutsucraft cancel texture drawn over it by
 * CooldownMobEffectIconRenderer.
 */
package com.miravio.jja.feature.jja.technique.shared.effect;

import com.miravio.jja.feature.jja.technique.shared.effect.client.CooldownMobEffectIconRenderer;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public final class TeleportCooldownMobEffect extends MobEffect {
    private static final int TELEPORT_COOLDOWN_COLOR = 0x455A70;

    public TeleportCooldownMobEffect() {
        super(MobEffectCategory.HARMFUL, TELEPORT_COOLDOWN_COLOR);
    }

    /**
     * Unlike the other cooldown effects, this icon uses the minecraft namespace, so it depends
     * only on the vanilla ender pearl item.
     */
    @Override
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
        consumer.accept(CooldownMobEffectIconRenderer.create(
                ResourceLocation.fromNamespaceAndPath("minecraft", "ender_pearl")));
    }
}
