/*
 * Gives a player one random head-equippable blindfold after they earn the jujutsucraft
 * advancement_six_eyes advancement. grantForEarnedAdvancement first checks shouldGrant, then
 * collects the forge:blindfold tag items that pass canEquip for the player's head slot. It picks
 * one with a random index bounded by the list size and hands it over with ItemHandlerHelper. The
 * package-level helpers take plain values, so the decision and selection logic do not depend on a
 * ServerPlayer.
 */
package com.miravio.jja.jujutsu.trait.sixeyes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;

public final class SixEyesBlindfoldRewardService {
    private static final ResourceLocation SIX_EYES_ADVANCEMENT =
            ResourceLocation.fromNamespaceAndPath("jujutsucraft", "advancement_six_eyes");

    private SixEyesBlindfoldRewardService() {
    }

    public static void grantForEarnedAdvancement(ServerPlayer player, @Nullable ResourceLocation earnedAdvancementId) {
        // Stops on a null player, a different advancement, or when any of the three flags passed
        // as creative, spectator or already holding a tagged item is true.
        if (player == null
                || !shouldGrant(
                        earnedAdvancementId,
                        player.m_7500_(),
                        player.m_5833_(),
                        player.m_150109_().m_204075_(SixEyesBlindfoldRules.BLINDFOLD_TAG))) {
            return;
        }

        List<Item> candidates = resolveEquippableBlindfolds(player);
        // An empty candidate list, or an index that selectCandidate rejects, leaves selected null,
        // so no item is given.
        Item selected = candidates.isEmpty()
                ? null
                : selectCandidate(candidates, player.m_217043_().m_188503_(candidates.size()));
        if (selected != null) {
            ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(selected));
        }
    }

    static boolean shouldGrant(
            @Nullable ResourceLocation earnedAdvancementId,
            boolean creative,
            boolean spectator,
            boolean hasBlindfold) {
        // equals is called on the constant, so a null advancement id just yields false.
        return SIX_EYES_ADVANCEMENT.equals(earnedAdvancementId)
                && !creative
                && !spectator
                && !hasBlindfold;
    }

    /**
     * Keeps the tag order. The List.copyOf result is unmodifiable and throws if a kept candidate
     * is null, and an empty input gives an empty list.
     */
    static <T> List<T> eligibleCandidates(Iterable<T> taggedCandidates, Predicate<T> eligibility) {
        List<T> candidates = new ArrayList<>();
        for (T candidate : taggedCandidates) {
            if (eligibility.test(candidate)) {
                candidates.add(candidate);
            }
        }
        return List.copyOf(candidates);
    }

    @Nullable
    static <T> T selectCandidate(List<T> candidates, int index) {
        // With 3 candidates, index 2 returns the third one, while -1 or 3 return null instead of
        // throwing.
        return index >= 0 && index < candidates.size() ? candidates.get(index) : null;
    }

    private static List<Item> resolveEquippableBlindfolds(ServerPlayer player) {
        Registry<Item> itemRegistry = player.m_9236_().m_9598_().m_175515_(Registries.f_256913_);
        List<Item> taggedItems = itemRegistry.m_203431_(SixEyesBlindfoldRules.BLINDFOLD_TAG).stream()
                .flatMap(named -> named.m_203614_().map(Holder::m_203334_))
                .toList();
        // Each item is tested as a fresh one-item stack with canEquip for the HEAD slot against
        // this player.
        return eligibleCandidates(
                taggedItems,
                item -> new ItemStack(item).canEquip(EquipmentSlot.HEAD, player));
    }
}
