/*
 * Defines a harmful status effect tinted RIKA_COOLDOWN_COLOR, whose client icon is the
 * jujutsucraft sword_okkotsu_yuta item with the cancel texture drawn over it by
 * CooldownMobEffectIconRenderer.
 */
package com.miravio.jja.feature.jja.technique.shared.effect;

import com.miravio.jja.feature.jja.technique.shared.effect.client.CooldownMobEffectIconRenderer;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public final class RikaCooldownMobEffect extends MobEffect {
    private static final int RIKA_COOLDOWN_COLOR = 0x5E4B72;

    public RikaCooldownMobEffect() {
        super(MobEffectCategory.HARMFUL, RIKA_COOLDOWN_COLOR);
    }

    /**
     * The item is resolved when the renderer is created, so if the registry yields null for this
     * id, client setup of this effect throws.
     */
    @Override
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
        consumer.accept(CooldownMobEffectIconRenderer.create(
                ResourceLocation.fromNamespaceAndPath("jujutsucraft", "sword_okkotsu_yuta")));
    }
}
