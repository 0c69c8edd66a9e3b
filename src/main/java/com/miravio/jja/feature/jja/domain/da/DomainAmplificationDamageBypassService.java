/*
 * Answers whether an attack escapes the damage reduction that domain amplification applies, by
 * passing either the attacking entity or a skill id straight to the combat damage API, which makes
 * the decision.
 */
package com.miravio.jja.feature.jja.domain.da;

import com.miravio.jja.feature.combat.damage.JjaCombatDamageApi;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class DomainAmplificationDamageBypassService {
    public static final int RIKA_PURE_LOVE_SKILL = 12;
    public static final int RIKA_BLAST_SKILL = 13;
    public static final int HANAMI_FLOWER_OFFERING_SKILL = 1415;
    public static final int GETO_UZUMAKI_1_SKILL = 1815;
    public static final int GETO_UZUMAKI_2_SKILL = 1816;

    private DomainAmplificationDamageBypassService() {}

    public static boolean shouldBypassDomainAmplificationReduction(@Nullable Entity attackSource) {
        return JjaCombatDamageApi.bypassesDomainAmplificationReduction(attackSource);
    }

    /**
     * The third flag is always passed as false, so only the skill id and the pure-love source flag
     * vary from this caller.
     */
    public static boolean shouldBypassDomainAmplificationReduction(int skillId, boolean rikaPureLoveSource) {
        return JjaCombatDamageApi.isDomainAmplificationBypassingSkill(skillId, rikaPureLoveSource, false);
    }
}
