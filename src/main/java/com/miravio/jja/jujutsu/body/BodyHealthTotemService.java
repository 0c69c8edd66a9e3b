/*
 * Tries to save a living entity by consuming an item held in either hand, falling back to
 * AdditionalAnatomy.tryUseTotem when no hand qualifies. It refuses for a null entity, when m_5776_
 * on the level is true, and for damage tagged DamageTypeTags.f_268738_. A null damage source is
 * replaced by one taken from entity.m_269291_(), so the Forge hook and the fallback never receive
 * null. A successful hand use removes one item, records a stat and advancement trigger for server
 * players, and applies effects.
 */
package com.miravio.jja.jujutsu.body;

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
        if (entity == null || entity.m_9236_().m_5776_()) {
            return false;
        }
        if (damageSource != null && damageSource.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }

        DamageSource resolvedDamageSource = damageSource == null ? entity.m_269291_().m_269264_() : damageSource;
        return tryUseVanillaHand(entity, resolvedDamageSource) || AdditionalAnatomy.tryUseTotem(entity, resolvedDamageSource);
    }

    @SuppressWarnings("null")
    private static boolean tryUseVanillaHand(LivingEntity entity, DamageSource damageSource) {
        // Hands are checked in InteractionHand.values() order. The first hand whose stack matches
        // and whose Forge totem event returns true is used, and the other hand is left untouched.
        for (InteractionHand handIn : InteractionHand.values()) {
            ItemStack stack = entity.m_21120_(handIn);
            if (stack.m_150930_(Items.f_42747_) && ForgeHooks.onLivingUseTotem(entity, damageSource, stack, handIn)) {
                // The copy is taken before shrinking because a stack of one becomes empty after
                // m_41774_(1), and the advancement trigger below receives the copy instead.
                ItemStack totemCopy = stack.m_41777_();
                stack.m_41774_(1);
                applyTotemEffects(entity, totemCopy);
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("null")
    private static void applyTotemEffects(LivingEntity entity, ItemStack totemStack) {
        // Stat and advancement bookkeeping happens only for server players; other living entities
        // get just the effect changes.
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_6278_(Stats.f_12982_.m_12902_(Items.f_42747_), 1);
            CriteriaTriggers.f_10551_.m_74431_(serverPlayer, totemStack);
        }
        // m_21219_ is called first. Three effects are then added with durations 900, 100 and 800
        // and amplifiers 1, 1 and 0, and entity event 35 is sent through the level last.
        entity.m_21219_();
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 900, 1));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 1));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 800, 0));
        entity.m_9236_().m_7605_(entity, (byte) 35);
    }
}
