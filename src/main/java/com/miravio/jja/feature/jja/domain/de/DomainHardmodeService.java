/*
 * Decides whether an entity's active domain is held to sure-hit only under hardmode.
 * shouldSuppressDomainActive checks the hardmode flag, then builds a stage from the world side,
 * the Higuruma state and two progression unlocks. The public four-flag resolveStage applies the
 * rule order. Mastery counts only on the server for a ServerPlayer, so clients and non-player
 * entities can only be limited by the Higuruma rule.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.config.JjaCommonConfig;
import com.miravio.jja.feature.jja.domain.AntiDomainWitnessEligibility;
import com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Server-authoritative hardmode gate for active expanded domains.
 * hardmodeのactive expanded domain判定をサーバー正本で扱う。
 */
public final class DomainHardmodeService {
    private DomainHardmodeService() {
    }

    /**
     * SURE_HIT_ONLY is the only stage that makes shouldSuppressDomainActive return true.
     */
    public enum Stage {
        FULL,
        SURE_HIT_ONLY
    }

    public static boolean shouldSuppressDomainActive(@Nullable Entity entity) {
        // A null entity or hardmode off never suppresses, so the stage is only resolved past this
        // check.
        if (entity == null || !isHardmode(entity.m_9236_())) {
            return false;
        }
        return resolveStage(entity) == Stage.SURE_HIT_ONLY;
    }

    /**
     * Hardmode stage rules:
     * hardmodeの段階規則:
     * - Outside hardmode, the stage is always FULL.
     * - hardmode以外では常にFULL。
     * - Higuruma domains are limited to SURE_HIT_ONLY.
     * - higuruma領域はSURE_HIT_ONLYに制限される。
     * - With domain mastery but without sure-hit/sure-kill mastery, the stage is SURE_HIT_ONLY.
     * - 領域修得ありでsure-hit/sure-kill未修得時はSURE_HIT_ONLY。
     * - All other cases are FULL.
     * - それ以外はFULL。
     */
    public static Stage resolveStage(
            boolean hardmode,
            boolean higuruma,
            boolean hasDomainMastery,
            boolean hasSureHitSureKillMastery
    ) {
        if (!hardmode) {
            return Stage.FULL;
        }
        // Checked before the mastery flags, so a Higuruma domain stays SURE_HIT_ONLY even with
        // both unlocks.
        if (higuruma) {
            return Stage.SURE_HIT_ONLY;
        }
        if (!hasDomainMastery) {
            return Stage.FULL;
        }
        if (!hasSureHitSureKillMastery) {
            return Stage.SURE_HIT_ONLY;
        }
        return Stage.FULL;
    }

    private static Stage resolveStage(Entity entity) {
        // On the client both mastery flags are forced false. Example: hardmode on, client side, a
        // non-Higuruma domain leads to no domain mastery and so to FULL.
        boolean serverSide = !entity.m_9236_().m_5776_();
        boolean domainMastery = resolveDomainMasteryForStage(
                serverSide,
                hasDomainMastery(entity)
        );
        boolean sureHitSureKillMastery = resolveSureHitSureKillMasteryForStage(
                serverSide,
                hasSureHitSureKillMastery(entity)
        );
        return resolveStage(
                isHardmode(entity.m_9236_()),
                isHigurumaDomain(entity),
                domainMastery,
                sureHitSureKillMastery
        );
    }

    /**
     * The world is only checked for null; the hardmode switch itself is the common config's
     * domain-progression flag, the same for every world.
     */
    private static boolean isHardmode(@Nullable LevelAccessor world) {
        if (world == null) {
            return false;
        }
        return JjaCommonConfig.DOMAIN_PROGRESSION.get();
    }

    private static boolean hasDomainMastery(Entity entity) {
        // Non-player entities have no progression and count as lacking mastery.
        return entity instanceof ServerPlayer player
                && JjaPlayerProgressionApi.has(player, DomainExpansionProgression.MASTERY_ID);
    }

    private static boolean hasSureHitSureKillMastery(Entity entity) {
        return entity instanceof ServerPlayer player
                && JjaPlayerProgressionApi.has(player, DomainExpansionProgression.SUREHIT_SUREKILL_DOMAIN_ID);
    }

    static boolean resolveDomainMasteryForStage(boolean serverSide, boolean serverDomainMastery) {
        return serverSide && serverDomainMastery;
    }

    static boolean resolveSureHitSureKillMasteryForStage(
            boolean serverSide,
            boolean serverSureHitSureKillMastery
    ) {
        return serverSide && serverSureHitSureKillMastery;
    }

    private static boolean isHigurumaDomain(Entity entity) {
        // Stored doubles are rounded before the comparison with 27, so 26.6 also matches. A match
        // in either persistent key, or in the runtime player variables, marks Higuruma.
        return Math.round(entity.getPersistentData().m_128459_("skill_domain")) == 27L
                || Math.round(entity.getPersistentData().m_128459_("select")) == 27L
                || AntiDomainWitnessEligibility.isCurrentHiguruma(
                        JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity)
                );
    }
}
