/*
 * Grants the "skill_dismantle_cut_the_world" advancement to a server player once the wheel shows
 * progress of at least 1000 on "skill205".
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import java.util.ArrayList;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

final class MahoragaAdaptationReward {
    private static final ResourceLocation CUT_THE_WORLD_ADVANCEMENT_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "skill_dismantle_cut_the_world");

    private MahoragaAdaptationReward() {
    }

    /**
     * Returns without effect for entities that are not server players, when player.f_8924_ is
     * null, when the advancement lookup gives null, or when progress.m_8193_() is true.
     */
    static void awardCutTheWorld(Entity entity, CompoundTag adaptationTag) {
        if (!(entity instanceof ServerPlayer)) {
            return;
        }
        ServerPlayer player = (ServerPlayer)entity;
        if (adaptationTag.m_128459_("skill205") < 1000.0 || player.f_8924_ == null) {
            return;
        }
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(CUT_THE_WORLD_ADVANCEMENT_ID);
        if (advancement == null) {
            return;
        }
        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        if (progress.m_8193_()) {
            return;
        }
        // The criteria are copied into a list before granting, so granting runs over a fixed
        // snapshot.
        ArrayList<String> criteria = new ArrayList<>();
        progress.m_8219_().forEach(criteria::add);
        criteria.forEach(criterion -> player.m_8960_().m_135988_(advancement, criterion));
    }
}
