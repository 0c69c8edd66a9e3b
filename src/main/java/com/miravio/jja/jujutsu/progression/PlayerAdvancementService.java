/*
 * Looks up an advancement by id through the player's server and reads or changes that player's
 * progress on it. get returns null when the player, its server field or the id is null, or when
 * the lookup finds nothing. has, award and revoke all start from get and return false in those
 * cases. award and revoke go through the criteria of the progress and report whether any single
 * criterion call changed something.
 */
package com.miravio.jja.jujutsu.progression;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerAdvancementService {
    private PlayerAdvancementService() {
    }

    public static Advancement get(ServerPlayer player, ResourceLocation advancementId) {
        if (player == null || player.f_8924_ == null || advancementId == null) {
            return null;
        }
        return player.f_8924_.m_129889_().m_136041_(advancementId);
    }

    public static boolean has(ServerPlayer player, ResourceLocation advancementId) {
        Advancement advancement = get(player, advancementId);
        if (advancement == null) {
            return false;
        }
        return player.m_8960_().m_135996_(advancement).m_8193_();
    }

    public static boolean award(ServerPlayer player, ResourceLocation advancementId) {
        Advancement advancement = get(player, advancementId);
        if (advancement == null) {
            return false;
        }
        PlayerAdvancements advancements = player.m_8960_();
        AdvancementProgress progress = advancements.m_135996_(advancement);
        // Returns false without awarding anything when has would already return true for this
        // advancement.
        if (progress.m_8193_()) {
            return false;
        }

        boolean changed = false;
        // Uses |= rather than || so every criterion is still passed on after one of them reports a
        // change.
        for (String criterion : progress.m_8219_()) {
            changed |= advancements.m_135988_(advancement, criterion);
        }
        return changed;
    }

    public static boolean revoke(ServerPlayer player, ResourceLocation advancementId) {
        Advancement advancement = get(player, advancementId);
        if (advancement == null) {
            return false;
        }
        PlayerAdvancements advancements = player.m_8960_();
        AdvancementProgress progress = advancements.m_135996_(advancement);
        // When the criteria collection walked below is empty there is nothing to revoke, so false
        // is returned.
        if (!progress.m_8220_().iterator().hasNext()) {
            return false;
        }

        boolean changed = false;
        for (String criterion : progress.m_8220_()) {
            changed |= advancements.m_135998_(advancement, criterion);
        }
        return changed;
    }
}
