/*
 * Filters living entities down to owned shikigami summons and dismisses one on the server.
 * isManagedSummon is the gate; releaseViaCrouchRightClick forces the owner to crouch and opens a
 * kill-suppression scope before running the summon interaction as that owner. Afterwards it
 * restores the owner's crouch flag and discards the summon if the interaction left it in the
 * world.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.jujutsu.ct.jjc.JjcSummonLogic;
import com.miravio.jja.jujutsu.ct.jjc.summon.ShikigamiReleaseKillSuppressionContext;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Managed summons are owned, living, non-player JJC shikigami. Releasing one replays JJC's crouch
 * right-click dismissal as its owner, with the shikigami's self-kill suppressed, and then removes
 * the summon without a death.
 */
final class SummonLifecycleService {
    private static final TagKey<EntityType<?>> TEN_SHADOWS_TECHNIQUE = TagKey.m_203882_(Registries.f_256939_,
            ResourceLocation.fromNamespaceAndPath("jujutsucraft", "ten_shadows_technique"));

    private SummonLifecycleService() {
    }

    static boolean isManagedSummon(@Nullable Entity entity) {
        // Rejects null (instanceof fails on null), players, and entities that are dead or already
        // removed, before any owner lookup.
        if (!(entity instanceof LivingEntity) || entity instanceof Player || !entity.m_6084_() || entity.m_213877_()) {
            return false;
        }
        // A blank owner UUID counts as unowned, so an unowned shikigami is never managed.
        if (JjcEntityRelations.ownerUuid(entity).isBlank()) {
            return false;
        }
        // Any one of the two persistent flags or the Ten Shadows entity-type tag is enough.
        return entity.getPersistentData().m_128471_("Shikigami")
                || entity.getPersistentData().m_128471_("Ambush")
                || entity.m_6095_().m_204039_(TEN_SHADOWS_TECHNIQUE);
    }

    static void releaseViaCrouchRightClick(Entity summon, Entity owner) {
        // On the client side nothing happens; only the server world runs the dismissal.
        if (summon == null || owner == null || summon.m_9236_().m_5776_()) {
            return;
        }
        // Saved so the forced crouch does not outlast this call.
        boolean wasCrouching = owner.m_6144_();
        owner.m_20260_(true);
        try (ShikigamiReleaseKillSuppressionContext.Scope ignored = ShikigamiReleaseKillSuppressionContext.enter()) {
            JjcSummonLogic.interactShikigami(summon.m_9236_(), summon, owner);
        } finally {
            // The suppression scope closes before this finally runs, and the crouch flag is
            // restored even if the interaction throws.
            owner.m_20260_(wasCrouching);
        }
        // If the interaction did not remove the summon itself, it is discarded here, so the summon
        // ends up removed either way.
        if (!summon.m_213877_()) {
            summon.m_146870_();
        }
    }
}
