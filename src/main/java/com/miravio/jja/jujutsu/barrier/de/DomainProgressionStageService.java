/*
 * Decides whether an entity's domain activity is held back under staged progression.
 * shouldSuppressDomainActive gathers flags from the entity: the global staged-progression setting,
 * the value 27 in its persistent data or player technique state, and two mastery advancements that
 * are read only for server players on the server side. It then feeds these flags to the pure
 * resolveStage table. Suppression means the table answered SURE_HIT_ONLY, so outside hardmode
 * nothing is ever suppressed.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.BarrierSettings;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Stage policy that suppresses domain activity in hardmode while mastery
 * advancements are missing.
 */
final class DomainProgressionStageService {

    private DomainProgressionStageService() {
    }

    /** Returns whether domain activity should be suppressed for the entity. */
    public static boolean shouldSuppressDomainActive(@Nullable final Entity entity) {
        // A null entity, a null world or staged progression switched off all end here with false.
        if (entity == null || !isHardmode(entity.m_9236_())) {
            return false;
        }

        return resolveStage(entity) == Stage.SURE_HIT_ONLY;
    }

    /** Pure helper for call sites that already have stage flags. */
    public static Stage resolveStage(
        final boolean hardmode,
        final boolean higuruma,
        final boolean hasDomainMastery,
        final boolean hasSureHitSureKillMastery) {
        // Order matters: the higuruma check comes before the mastery checks, so it wins even when
        // both advancements are held. Trace for hardmode without the higuruma flag: no domain
        // mastery gives SURE_HIT_SURE_KILL; domain mastery without the sure-hit-sure-kill
        // advancement gives SURE_HIT_ONLY; both give SURE_HIT_SURE_KILL.
        if (!hardmode) {
            return Stage.SURE_HIT_SURE_KILL;
        }

        if (higuruma) {
            return Stage.SURE_HIT_ONLY;
        }

        if (!hasDomainMastery) {
            return Stage.SURE_HIT_SURE_KILL;
        }

        if (!hasSureHitSureKillMastery) {
            return Stage.SURE_HIT_ONLY;
        }

        return Stage.SURE_HIT_SURE_KILL;
    }

    private static Stage resolveStage(final Entity entity) {
        // On the client both masteries are forced to false, so a hardmode check there reaches
        // SURE_HIT_ONLY only through the higuruma flag.
        final boolean serverSide = !entity.m_9236_().m_5776_();
        final boolean hasDomainMastery =
            resolveDomainMasteryForStage(serverSide, hasDomainMastery(entity));
        final boolean hasSureHitSureKillMastery =
            resolveSureHitSureKillMasteryForStage(serverSide, hasSureHitSureKillMastery(entity));
        return resolveStage(
            isHardmode(entity.m_9236_()),
            isHigurumaDomain(entity),
            hasDomainMastery,
            hasSureHitSureKillMastery
        );
    }

    /**
     * The world is checked only for null; otherwise the answer comes from the global
     * BarrierSettings flag and is the same for every world.
     */
    private static boolean isHardmode(@Nullable final LevelAccessor world) {
        if (world == null) {
            return false;
        }

        return BarrierSettings.stagedDomainProgression();
    }

    private static boolean hasDomainMastery(final Entity entity) {
        return entity instanceof ServerPlayer player
            && PlayerAdvancementService.has(player, DomainExpansionProgression.MASTERY_ID);
    }

    private static boolean hasSureHitSureKillMastery(final Entity entity) {
        return entity instanceof ServerPlayer player
            && PlayerAdvancementService.has(player, DomainExpansionProgression.SUREHIT_SUREKILL_DOMAIN_ID);
    }

    /**
     * Domain progression advancements only count on the server side; client-side
     * stage checks never treat them as granted.
     */
    static boolean resolveDomainMasteryForStage(
        final boolean serverSide,
        final boolean serverDomainMastery) {
        return serverSide && serverDomainMastery;
    }

    static boolean resolveSureHitSureKillMasteryForStage(
        final boolean serverSide,
        final boolean serverSureHitSureKillMastery) {
        return serverSide && serverSureHitSureKillMastery;
    }

    private static boolean isHigurumaDomain(final Entity entity) {
        // Stored values are rounded before being compared with 27, so 26.6 counts while 26.4 does
        // not.
        return Math.round(entity.getPersistentData().m_128459_("skill_domain")) == 27L
            || Math.round(entity.getPersistentData().m_128459_("select")) == 27L
            || isCurrentHiguruma(entity);
    }

    private static boolean isCurrentHiguruma(final Entity entity) {
        // Entities without player state fall through to false; either technique slot rounding to
        // 27 is enough.
        final JjcPlayerState variables = JjcPlayerStates.find(entity);
        return variables != null
            && (Math.round(variables.PlayerCurseTechnique) == 27L
            || Math.round(variables.PlayerCurseTechnique2) == 27L);
    }

    public enum Stage {
        SURE_HIT_SURE_KILL,
        SURE_HIT_ONLY
    }
}
