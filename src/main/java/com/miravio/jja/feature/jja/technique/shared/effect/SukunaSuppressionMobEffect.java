/*
 * Defines a harmful status effect tinted SUKUNA_SUPPRESSION_COLOR, whose client icon is the
 * jujutsucraft sukuna_finger item with the cancel texture drawn over it by
 * CooldownMobEffectIconRenderer.
 */
package com.miravio.jja.feature.jja.technique.shared.effect;

import com.miravio.jja.feature.jja.technique.shared.effect.client.CooldownMobEffectIconRenderer;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public final class SukunaSuppressionMobEffect extends MobEffect {
    private static final int SUKUNA_SUPPRESSION_COLOR = 0xF07A22;

    public SukunaSuppressionMobEffect() {
        super(MobEffectCategory.HARMFUL, SUKUNA_SUPPRESSION_COLOR);
    }

    /**
     * The renderer resolves sukuna_finger once, at creation, so if the registry yields null for
     * it, client setup of this effect throws.
     */
    @Override
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
        consumer.accept(CooldownMobEffectIconRenderer.create(
                ResourceLocation.fromNamespaceAndPath("jujutsucraft", "sukuna_finger")));
    }
}
