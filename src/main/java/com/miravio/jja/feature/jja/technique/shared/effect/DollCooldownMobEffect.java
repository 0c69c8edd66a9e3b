/*
 * Defines a harmful status effect tinted DOLL_COOLDOWN_COLOR, whose client icon is the
 * jujutsucraft item_doll item with the cancel texture drawn over it by
 * CooldownMobEffectIconRenderer.
 */
package com.miravio.jja.feature.jja.technique.shared.effect;

import com.miravio.jja.feature.jja.technique.shared.effect.client.CooldownMobEffectIconRenderer;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public final class DollCooldownMobEffect extends MobEffect {
    private static final int DOLL_COOLDOWN_COLOR = 0x8A6A4A;

    public DollCooldownMobEffect() {
        super(MobEffectCategory.HARMFUL, DOLL_COOLDOWN_COLOR);
    }

    /**
     * The renderer looks up item_doll when it is created, so if the registry yields null for that
     * id, client setup of this effect throws.
     */
    @Override
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
        consumer.accept(CooldownMobEffectIconRenderer.create(
                ResourceLocation.fromNamespaceAndPath("jujutsucraft", "item_doll")));
    }
}
