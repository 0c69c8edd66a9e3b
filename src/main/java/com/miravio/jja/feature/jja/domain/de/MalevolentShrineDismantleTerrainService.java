/*
 * Decides the single case in which a domain's automatic Dismantle may hit a complete physical
 * gifted or no-curse-power target. The same check also lets the hit skip the selective sure-hit
 * rules. Five conditions must all hold: the owner's skill_domain value, an active open barrier, an
 * automatic DOMAIN-origin attack, the resolved slash skill, and a qualifying target.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackContext;
import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackOrigin;
import com.miravio.jja.feature.jja.domain.de.curtain.CurtainViewerRules;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class MalevolentShrineDismantleTerrainService {

    /**
     * Compared with the owner's rounded skill_domain value.
     */
    private static final int MALEVOLENT_SHRINE_DOMAIN_SKILL = 1;
    /**
     * Compared with the skill resolved for the owner's current domain-owned slash.
     */
    private static final int DISMANTLE_SKILL = 105;
    /**
     * Builds the forge:no_curse_power identifier used for the non-player tag test.
     */
    private static final ResourceLocation NO_CURSE_POWER_TAG_ID = ResourceLocation.fromNamespaceAndPath("forge", "no_curse_power");

    private MalevolentShrineDismantleTerrainService() {
    }

    /**
     * Pure form of the rule: it allows only when all five inputs match, so any single mismatch
     * rejects.
     */
    public static boolean shouldAllowCompletePhysicalGiftedTarget(
        int skillDomain,
        boolean openBarrierActive,
        boolean automaticDomainAttack,
        int skillId,
        boolean noCursePowerTarget
    ) {
        return skillDomain == MALEVOLENT_SHRINE_DOMAIN_SKILL
            && openBarrierActive
            && automaticDomainAttack
            && skillId == DISMANTLE_SKILL
            && noCursePowerTarget;
    }

    public static boolean shouldAllowCompletePhysicalGiftedTarget(Entity attacker, Entity target) {
        return shouldAllowCompletePhysicalGiftedTarget(attacker, target, JjaTechniqueAttackOrigin.DOMAIN);
    }

    public static boolean shouldAllowCompletePhysicalGiftedTarget(
        Entity attacker,
        Entity target,
        JjaTechniqueAttackOrigin attackOrigin
    ) {
        return attacker != null
            && target != null
            && shouldAllowCompletePhysicalGiftedTarget(
                (int) Math.round(attacker.getPersistentData().m_128459_("skill_domain")),
                DomainExpansionRadiusRuntime.isOpenBarrierActive(attacker),
                attackOrigin == JjaTechniqueAttackOrigin.DOMAIN && JjaTechniqueAttackContext.isDomainAttackScopeActive(attacker),
                DomainImbuedTechniqueRuntimeService.resolveCurrentDomainOwnedSukunaSlashSkill(attacker),
                isNoCursePowerTarget(target) || CurtainViewerRules.isCompletePhysicalGifted(target)
            );
    }

    /**
     * Uses the DOMAIN origin default, so selective rules are skipped exactly where the
     * gifted-target exception applies.
     */
    public static boolean shouldIgnoreSelectiveSureHit(Entity attacker, Entity target) {
        return shouldAllowCompletePhysicalGiftedTarget(attacker, target);
    }

    public static boolean isNoCursePowerTarget(Entity target) {
        if (target instanceof Player player) {
            // A player without the capability gets a fresh default variables object rather than an
            // error.
            JujutsucraftModVariables.PlayerVariables variables = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
            // A player qualifies only when PlayerCursePowerFormer equals exactly 0.0.
            return variables.PlayerCursePowerFormer == 0.0;
        }

        // Non-players are tested against the no_curse_power tag built from Registries.f_256939_; a
        // null target yields false.
        return target != null
            && target.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_, NO_CURSE_POWER_TAG_ID));
    }
}
