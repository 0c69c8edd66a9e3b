/*
 * Consumes one held Items.f_42747_ stack item to save a server-side entity. It tries each vanilla
 * hand in InteractionHand order and only then passes to the twinned-body extra-hand service. A
 * hand is used only if the Forge hook allows it; then one item is removed, player stats and an
 * advancement trigger are updated, existing effects are cleared, three effects are applied and
 * entity event 35 is broadcast. Returns whether any hand succeeded.
 */
package com.miravio.jja.feature.player.health.body;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHandTotemService;

import javax.annotation.Nullable;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.ForgeHooks;

final class BodyHealthTotemService {
    private BodyHealthTotemService() {
    }

    static boolean tryUse(@Nullable LivingEntity entity, @Nullable DamageSource damageSource) {
        // Returns false for a null entity or when its level's m_5776_ is true, so items are
        // consumed only on the other side.
        if (entity == null || entity.m_9236_().m_5776_()) {
            return false;
        }

        // Damage tagged with DamageTypeTags.f_268738_ never triggers a use in any hand.
        if (damageSource != null && damageSource.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }

        // A null source is replaced by the entity's m_269291_().m_269264_() source, so the hook
        // and the extra-hand service always get a non-null one.
        DamageSource resolvedSource = damageSource == null ? entity.m_269291_().m_269264_() : damageSource;
        // Vanilla hands first, then the twinned body's extra hands
        return tryUseVanillaHand(entity, resolvedSource)
                || TwinnedBodyExtraHandTotemService.tryUseAfterVanillaHandsFail(entity, resolvedSource, false);
    }

    private static boolean tryUseVanillaHand(LivingEntity entity, DamageSource damageSource) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = entity.m_21120_(hand);
            if (stack.m_150930_(Items.f_42747_) && ForgeHooks.onLivingUseTotem(entity, damageSource, stack, hand)) {
                // Copies before shrinking, so the advancement trigger gets the item as it was even
                // if shrinking empties the held stack.
                ItemStack usedTotem = stack.m_41777_();
                stack.m_41774_(1);
                applyTotemEffects(entity, usedTotem);
                return true;
            }
        }

        return false;
    }

    private static void applyTotemEffects(LivingEntity entity, ItemStack usedTotem) {
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_6278_(Stats.f_12982_.m_12902_(Items.f_42747_), 1);
            CriteriaTriggers.f_10551_.m_74431_(serverPlayer, usedTotem);
        }

        // Existing effects are cleared first, so the three below, lasting 900, 100 and 800 ticks
        // with amplifiers 1, 1 and 0, are the only ones left.
        entity.m_21219_();
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 900, 1));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 1));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 800, 0));
        entity.m_9236_().m_7605_(entity, (byte) 35);
    }
}
