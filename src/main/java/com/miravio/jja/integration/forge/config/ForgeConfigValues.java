/*
 * Exposes the Forge common config through the settings interfaces of the admin, combat, cursed
 * energy, technique, barrier, body, progression, RCT, onboarding, twinned-body and world modules,
 * so those modules read values without depending on Forge. Each method calls a static getter on a
 * config holder at call time. No value is stored in this class, so a caller sees whatever the
 * holder returns at that moment. The arm-sleeve flag at the end is the one value read from client
 * config instead of a common-config holder.
 */
package com.miravio.jja.integration.forge.config;

import com.miravio.jja.admin.config.AdminSettings;
import com.miravio.jja.combat.config.CombatSettings;
import com.miravio.jja.integration.forge.config.common.BodyHealthConfig;
import com.miravio.jja.integration.forge.config.common.CombatConfig;
import com.miravio.jja.integration.forge.config.common.CursedEnergyConfig;
import com.miravio.jja.integration.forge.config.common.DebugConfig;
import com.miravio.jja.integration.forge.config.common.DomainConfig;
import com.miravio.jja.integration.forge.config.common.FameConfig;
import com.miravio.jja.integration.forge.config.common.MasteryConfig;
import com.miravio.jja.integration.forge.config.common.PhysicalAbilityConfig;
import com.miravio.jja.integration.forge.config.common.ReverseCursedTechniqueConfig;
import com.miravio.jja.integration.forge.config.common.SpawnConfig;
import com.miravio.jja.integration.forge.config.common.StarterItemsConfig;
import com.miravio.jja.integration.forge.config.common.TechniqueConfig;
import com.miravio.jja.jujutsu.barrier.BarrierSettings;
import com.miravio.jja.jujutsu.body.BodySettings;
import com.miravio.jja.jujutsu.ce.CursedEnergySettings;
import com.miravio.jja.jujutsu.ct.CursedTechniqueSettings;
import com.miravio.jja.jujutsu.onboarding.OnboardingSettings;
import com.miravio.jja.jujutsu.progression.ProgressionSettings;
import com.miravio.jja.jujutsu.rct.RCTSettings;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodySettings;
import com.miravio.jja.world.config.WorldSettings;

/**
 * Adapts Forge common config containers to the shared settings interfaces without exposing config internals.
 */
public final class ForgeConfigValues implements AdminSettings.Values, CombatSettings.Values, CursedEnergySettings.Values, CursedTechniqueSettings.Values, BarrierSettings.Values, BodySettings.Values, ProgressionSettings.Values, RCTSettings.Values, OnboardingSettings.Values, TwinnedBodySettings.Values, WorldSettings.Values {
    @Override public boolean debugEnabled() { return DebugConfig.enabled(); }
    @Override public boolean defaultGamerule() { return DebugConfig.defaultGamerule(); }
    @Override public boolean attackNonHostileEnabled() { return CombatConfig.attackNonHostileEnabled(); }
    @Override public boolean playerEquivalentEntityScalingEnabled() { return CombatConfig.playerEquivalentEntityScalingEnabled(); }
    /**
     * Read from SpawnConfig, not CombatConfig like the two lines above.
     */
    @Override public boolean weakestPlayerScalingEnabled() { return SpawnConfig.weakestPlayerScalingEnabled(); }
    @Override public boolean efficiencyScalingEnabled() { return CursedEnergyConfig.efficiencyScalingEnabled(); }
    @Override public boolean poolScalingEnabled() { return CursedEnergyConfig.poolScalingEnabled(); }
    @Override public boolean heldItemRestrictionEnabled() { return TechniqueConfig.heldItemRestrictionEnabled(); }
    /**
     * From here on the interface name and the holder name often differ (stagedDomainProgression
     * reads stagedProgression), so search by the holder method when tracing a setting.
     */
    @Override public boolean stagedDomainProgression() { return DomainConfig.stagedProgression(); }
    @Override public boolean scaledDomain() { return DomainConfig.scaledDomain(); }
    @Override public boolean simpleDomainUsageUnlockDisabled() { return DomainConfig.simpleDomainUsageUnlockDisabled(); }
    @Override public int domainExpansionRadius() { return DomainConfig.expansionRadius(); }
    @Override public int domainExpansionDuration() { return DomainConfig.expansionDuration(); }
    /**
     * Maps to DomainConfig.unstableDuration; only the interface name carries the domainExpansion
     * wording.
     */
    @Override public int unstableDomainExpansionDuration() { return DomainConfig.unstableDuration(); }
    @Override public int domainExpansionFatigueDuration() { return DomainConfig.fatigueDuration(); }
    /**
     * The holder method adds an Enabled suffix that the interface name lacks.
     */
    @Override public boolean malevolentShrineTerrainDestructionScaling() { return DomainConfig.malevolentShrineTerrainDestructionScalingEnabled(); }
    /**
     * The per-part health values below are doubles read one at a time; no total or cross-part
     * check is made here.
     */
    @Override public boolean healthEnabled() { return BodyHealthConfig.enabled(); }
    @Override public double headHealth() { return BodyHealthConfig.head(); }
    @Override public double torsoHealth() { return BodyHealthConfig.torso(); }
    @Override public double rightArmHealth() { return BodyHealthConfig.rightArm(); }
    @Override public double leftArmHealth() { return BodyHealthConfig.leftArm(); }
    @Override public double rightLegHealth() { return BodyHealthConfig.rightLeg(); }
    @Override public double leftLegHealth() { return BodyHealthConfig.leftLeg(); }
    @Override public int physicalBuffIncreaseInterval() { return PhysicalAbilityConfig.buffIncreaseInterval(); }
    @Override public boolean sukunaFameEnabled() { return FameConfig.sukunaEnabled(); }
    @Override public boolean usageMasteryScalingEnabled() { return MasteryConfig.usageScalingEnabled(); }
    /**
     * The only method that takes an argument; the raw usage number is converted entirely by
     * MasteryConfig, so the conversion rule lives in the holder, not in callers.
     */
    @Override public double effectiveUsageMastery(double rawUsedNumber) { return MasteryConfig.toEffectiveUsageMastery(rawUsedNumber); }
    @Override public int fatigueRate() { return ReverseCursedTechniqueConfig.fatigueRate(); }
    @Override public int brainHealingFatigueAmount() { return ReverseCursedTechniqueConfig.brainHealingFatigueAmount(); }
    @Override public boolean outputEnabled() { return ReverseCursedTechniqueConfig.outputEnabled(); }
    @Override public boolean brainDestructionEnabled() { return ReverseCursedTechniqueConfig.brainDestructionEnabled(); }
    @Override public boolean brainRegenerationEnabled() { return ReverseCursedTechniqueConfig.brainRegenerationEnabled(); }
    /**
     * Maps to autoRctEnabled; all six RCT values come from the same holder.
     */
    @Override public boolean autoEnabled() { return ReverseCursedTechniqueConfig.autoRctEnabled(); }
    /**
     * Starter item counts are ints returned as-is, with no bound applied here.
     */
    @Override public int cursedTechniqueChangerCount() { return StarterItemsConfig.cursedTechniqueChangerCount(); }
    @Override public int professionChangerCount() { return StarterItemsConfig.professionChangerCount(); }
    // Client-side config nested under the JJA namespace.
    @Override public boolean renderArmSleeves() { return TwinnedBodyClientConfig.renderExtraArmSleeves(); }
}
