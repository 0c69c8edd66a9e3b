/*
 * Drives the progression rules on a host server. Usage counts set by jja set commands become a
 * player level capped by sorcerer grade, RCT masteries follow technique efficiency, Special tiers
 * follow fame, fame goes to a defeated mob's target, and double jump is learned by watching or by
 * a prodigy's barrier. start installs the grade advancements, switches on usage mastery scaling
 * and sets the upgrade difficulty rule to 1, and the numbers below are worked out under that
 * setup. Apart from the first test, which uses dev, each test works on fresh players from join.
 */
package com.miravio.jja.jujutsu.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.jjc.onboarding.JjcOnboardingRuleAdapter;
import com.miravio.jja.jujutsu.onboarding.reward.JjcOnboardingRewardService;
import com.miravio.jja.jujutsu.onboarding.reward.JjcOnboardingRules;
import com.miravio.jja.jujutsu.progression.fame.FameGainPolicy;
import com.miravio.jja.jujutsu.progression.grade.SorcererGradeAdvancementHelper;
import com.miravio.jja.jujutsu.progression.grade.SorcererGradeTier;
import com.miravio.jja.jujutsu.progression.mastery.JjaMasteryProgressionService;
import com.miravio.jja.jujutsu.progression.mobility.DoubleJumpProgression;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.jujutsu.rct.RCTAdvancementHelper;
import com.miravio.jja.jujutsu.talent.JjaTalentService;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.player.mobility.DoubleJumpObservation;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.content.JjcItems;
import com.mojang.authlib.GameProfile;

import host.JjaHostExample;

import java.util.Set;
import java.util.UUID;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.minecraft.advancements.Advancement;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Progression: usage mastery capped by sorcerer grade, grade advancements and Special tiers by fame, fame credit, double jump. */
class ProgressionTest {
    private static JjaHostExample host;
    private static ServerPlayer dev;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
        // JJC's data pack ships its grade advancements.
        for (SorcererGradeTier tier : SorcererGradeTier.values()) {
            // Registers an advancement with a single granted criterion for each tier that is not
            // an addon Special tier, so the grade helpers have one to award.
            if (!tier.isAddonSpecialTier()) {
                host.server.m_129889_().add(new Advancement(tier.advancementId(), Set.of("granted")));
            }
        }
        // Walks every registered Forge config and sets to true any value whose key ends in
        // mastery.usage_mastery_scaling, so the usage counts below feed the player level.
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            if (config.getSpec() instanceof ForgeConfigSpec spec) {
                spec.getValues().forEach((key, value) -> {
                    if (key.endsWith("mastery.usage_mastery_scaling")) {
                        ((ForgeConfigSpec.ConfigValue<Object>) value).set(true);
                    }
                });
            }
        }
        // Sets the JUJUTSUUPGRADEDIFFICULTY rule to 1, the difficulty the RCT efficiency figures
        // below assume.
        host.server.m_129783_().m_46469_().m_46170_(JujutsucraftModGameRules.JUJUTSUUPGRADEDIFFICULTY).m_151489_(1, host.server);
    }

    /**
     * Adds a player with a random UUID to the server's level and player list, so jja set commands
     * that end with its name reach it.
     */
    private static ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(host.server, host.server.m_129783_(), new GameProfile(UUID.randomUUID(), name));
        host.server.m_129783_().m_7967_(player);
        host.server.m_6846_().add(player);
        return player;
    }

    /**
     * Reads the PlayerLevel field of dev's JJC state, which the jja set commands recompute.
     */
    private static double level() {
        return JjcPlayerStates.find(dev).PlayerLevel;
    }

    @Test
    void techniqueUsageRaisesThePlayerLevelUpToTheSorcererGradeCap() {
        // 625 uses count as 125 mastery: level 3, but an ungraded sorcerer stays at level 1.
        host.run("jja set ct_used 625");
        // Without a grade the cap holds the level at 1, whatever the mastery.
        assertEquals(1.0, level());
        SorcererGradeAdvancementHelper.awardUpTo(dev, SorcererGradeTier.GRADE_2);
        assertSame(SorcererGradeTier.GRADE_2, SorcererGradeAdvancementHelper.findHighestTier(dev));
        // Awarding up to Grade 2 also grants the lower grades on the path, so Grade 4 is held as
        // well.
        assertTrue(PlayerAdvancementService.has(dev, SorcererGradeTier.GRADE_4.advancementId()), "the grade path is complete");
        // The same count is set again so the level is worked out anew under the Grade 2 cap.
        host.run("jja set ct_used 625");
        assertEquals(3.0, level());
        host.run("jja set ct_used 200000");
        assertEquals(11.0, level(), "capped at Grade 2");
        // Physical usage counts too; the higher track wins.
        host.run("jja set ct_used 0");
        assertEquals(1.0, level());
        // 2500 physical uses alone give level 7, more than the 625 technique uses gave.
        host.run("jja set physical_used 2500");
        assertEquals(7.0, level());
        host.run("jja set physical_used 0");

        // 125 mastery with a second argument of 1 and 250 with 2 both give level 3. Negative
        // mastery floors at level 1, and 30000 reaches the top level 30.
        assertEquals(3.0, JjaMasteryProgressionService.resolveUsageMasteryLevel(125, 1), 1e-9);
        assertEquals(3.0, JjaMasteryProgressionService.resolveUsageMasteryLevel(250, 2), 1e-9);
        assertEquals(1.0, JjaMasteryProgressionService.resolveUsageMasteryLevel(-10, 1), 1e-9);
        assertEquals(30.0, JjaMasteryProgressionService.resolveUsageMasteryLevel(30000, 1), 1e-9);
        // A second argument of 0 returns the top level 30 even with no mastery.
        assertEquals(30.0, JjaMasteryProgressionService.resolveUsageMasteryLevel(0, 0), 1e-9);
        // 587.5 is the higher of the two tracks and is taken first; only that result is floored,
        // to 2.
        assertEquals(2.0, JjaMasteryProgressionService.resolvePlayerLevel(587.5, 287.5, 1), 1e-9, "floored after the higher track");
        // A cap of 4.9 limits the level to 4 even with 120000 in the second track.
        assertEquals(4.0, JjaMasteryProgressionService.resolvePlayerLevel(0, 5 * 24000, 4.9), 1e-9, "grade cap");
        assertEquals(29.0, JjaMasteryProgressionService.resolveTechniqueMasteryStrengthBonus(5 * 24000), 1e-9);
        assertEquals(4.0, JjaMasteryProgressionService.toPhysicalUsageDelta(10), 1e-9);
        // The prodigy flag is enough on its own, even with a grade value of -1. Without it, 4
        // falls short for the Grade 1 check, and for Special 6 passes while 5 does not.
        assertTrue(WitnessMasteryEligibility.hasGradeOneOrProdigy(-1, true));
        assertFalse(WitnessMasteryEligibility.hasGradeOneOrProdigy(4, false));
        assertTrue(WitnessMasteryEligibility.hasSpecialGradeOrProdigy(6, false));
        assertFalse(WitnessMasteryEligibility.hasSpecialGradeOrProdigy(5, false));
    }

    @Test
    void rctMasteriesAreAwardedAsTechniqueEfficiencyGrowsAndSixEyesLowersTheBar() {
        ServerPlayer learner = join("Learner");
        // RCT 1 comes first, because the output mastery granted by the talent below needs it.
        assertTrue(PlayerAdvancementService.award(learner, RCTAdvancementHelper.RCT_1_ID));
        // Difficulty 1: full efficiency at 132000 uses; 3300 is 0.025.
        host.run("jja set ct_used 3300 Learner");
        // 3300 uses at difficulty 1 give 0.025 efficiency, below the auto RCT bar while Six Eyes
        // is off.
        assertFalse(PlayerAdvancementService.has(learner, RCTAdvancementHelper.MASTERY_RCT_AUTO_ID));
        // Setting the talent grants the output mastery at once, with no tick in between.
        host.run("jja set talent rct_output true Learner");
        assertTrue(PlayerAdvancementService.has(learner, RCTAdvancementHelper.MASTERY_RCT_OUTPUT_ID), "the output talent with RCT 1");

        // Six Eyes divides every threshold by ten: 0.025 now passes auto RCT's 0.25, not the brain's 0.5.
        host.run("jja set six_eyes true Learner");
        // The count is set again so the masteries are checked anew with Six Eyes on.
        host.run("jja set ct_used 3300 Learner");
        assertTrue(PlayerAdvancementService.has(learner, RCTAdvancementHelper.MASTERY_RCT_AUTO_ID));
        assertFalse(PlayerAdvancementService.has(learner, RCTAdvancementHelper.MASTERY_RCT_BRAIN_DESTRUCTION_ID));
        // 6600 uses give 0.05, and tenfold that is 0.5, which reaches brain destruction and brain
        // regeneration but not RCT 2.
        host.run("jja set ct_used 6600 Learner");
        assertTrue(PlayerAdvancementService.has(learner, RCTAdvancementHelper.MASTERY_RCT_BRAIN_DESTRUCTION_ID));
        assertTrue(PlayerAdvancementService.has(learner, RCTAdvancementHelper.MASTERY_RCT_BRAIN_REGENERATION_ID));
        assertFalse(PlayerAdvancementService.has(learner, RCTAdvancementHelper.RCT_2_ID));
        // Six Eyes alone gives a divisor of 10, and adding prodigy raises it to 100.
        assertEquals(10.0, TechniqueEfficiencyProgression.resolveLearningThresholdDivisor(learner), 1e-9);
        JjaTalentService.setProdigy(learner, true);
        assertEquals(100.0, TechniqueEfficiencyProgression.resolveLearningThresholdDivisor(learner), 1e-9);
    }


    @Test
    void specialTiersFollowFameForSpecialHoldersAndGradesStepOneAtATime() {
        ServerPlayer sorcerer = join("Sorcerer");
        // A fresh player's next recommended grade is Grade 4 and its managed level is 1.
        assertSame(SorcererGradeTier.GRADE_4, SorcererGradeAdvancementHelper.resolveRecommendation2Target(sorcerer));
        assertEquals(1.0, SorcererGradeAdvancementHelper.resolveManagedPlayerLevel(sorcerer));
        // Even 10000 fame is ignored until the player holds Special.
        SorcererGradeAdvancementHelper.syncSpecialTierFromFame(sorcerer, 10000, 100);
        assertFalse(PlayerAdvancementService.has(sorcerer, SorcererGradeTier.SPECIAL_2.advancementId()), "only Special holders");

        SorcererGradeAdvancementHelper.awardUpTo(sorcerer, SorcererGradeTier.GRADE_1);
        // Once Grade 1 is held there is no further recommendation target, and no Special tier yet
        // to demote from.
        assertNull(SorcererGradeAdvancementHelper.resolveRecommendation2Target(sorcerer), "Special comes from fame only");
        assertNull(SorcererGradeAdvancementHelper.resolveSpecialDemotionTarget(sorcerer));
        SorcererGradeAdvancementHelper.awardUpTo(sorcerer, SorcererGradeTier.SPECIAL);
        // With a fame setting of 100, 250 fame reaches Special 2. 400 reaches Special 3 with level
        // 30, and Special 2 then becomes the demotion target.
        SorcererGradeAdvancementHelper.syncSpecialTierFromFame(sorcerer, 250, 100);
        assertSame(SorcererGradeTier.SPECIAL_2, SorcererGradeAdvancementHelper.findHighestTier(sorcerer));
        SorcererGradeAdvancementHelper.syncSpecialTierFromFame(sorcerer, 400, 100);
        assertSame(SorcererGradeTier.SPECIAL_3, SorcererGradeAdvancementHelper.findHighestTier(sorcerer));
        assertEquals(30.0, SorcererGradeAdvancementHelper.resolveManagedPlayerLevel(sorcerer));
        assertSame(SorcererGradeTier.SPECIAL_2, SorcererGradeAdvancementHelper.resolveSpecialDemotionTarget(sorcerer));
        // A fame setting of 0 leaves the tier alone, even though 399 is below the 400 that reached
        // Special 3.
        SorcererGradeAdvancementHelper.syncSpecialTierFromFame(sorcerer, 399, 0);
        assertSame(SorcererGradeTier.SPECIAL_3, SorcererGradeAdvancementHelper.findHighestTier(sorcerer), "no special fame setting, no change");
        // 150 fame drops the player past Special 2 straight to Special.
        SorcererGradeAdvancementHelper.syncSpecialTierFromFame(sorcerer, 150, 100);
        assertSame(SorcererGradeTier.SPECIAL, SorcererGradeAdvancementHelper.findHighestTier(sorcerer));
        // The clamp for Special 3 is 400 at a setting of 100, the same fame that reached it; Grade
        // 1 clamps at the setting itself.
        assertEquals(400.0, SorcererGradeAdvancementHelper.demotionClampFor(SorcererGradeTier.SPECIAL_3, 100));
        assertEquals(100.0, SorcererGradeAdvancementHelper.demotionClampFor(SorcererGradeTier.GRADE_1, 100));
        assertTrue(SorcererGradeAdvancementHelper.isGradeAdvancement(SorcererGradeTier.SEMI_GRADE_1.advancementId()));

        // Fame for a defeated mob goes to the mob's target.
        CursedSpiritGrade010Entity mob = new CursedSpiritGrade010Entity(null, host.server.m_129783_());
        // The spirit has a null entity type and is never added to the level; only its target
        // matters here.
        assertNull(FameGainPolicy.resolveFameTarget(mob));
        mob.m_6710_(sorcerer);
        assertSame(sorcerer, FameGainPolicy.resolveFameTarget(mob));
        // No owned summon attacked this mob.
        assertFalse(FameGainPolicy.hasUntamedOwnedSummonAttacker(mob));
    }

    @Test
    void watchingADoubleJumpUnlocksItForGradeOneOrProdigyWitnessesOnly() {
        ServerPlayer jumper = join("Jumper");
        ServerPlayer grade1 = join("GradeOne");
        ServerPlayer novice = join("Novice");
        ServerPlayer far = join("Far");
        // far holds Grade 1 just like grade1, so only its changed position separates their
        // results.
        far.m_6034_(100.0, 0.0, 0.0);
        SorcererGradeAdvancementHelper.awardUpTo(grade1, SorcererGradeTier.GRADE_1);
        SorcererGradeAdvancementHelper.awardUpTo(far, SorcererGradeTier.GRADE_1);

        // One emit is checked against every player at once, and each unlock is then read per
        // player from the progression state.
        DoubleJumpObservation.emit(jumper);
        assertTrue(ProgressionStateRepository.observedDoubleJumpUnlock(grade1));
        assertFalse(ProgressionStateRepository.observedDoubleJumpUnlock(novice));
        assertFalse(ProgressionStateRepository.observedDoubleJumpUnlock(far), "out of sight");
        assertFalse(ProgressionStateRepository.observedDoubleJumpUnlock(jumper), "not by watching oneself");

        // The effect goes only to players whose unlock was recorded.
        DoubleJumpProgression.applyUnlockedEffect(grade1);
        DoubleJumpProgression.applyUnlockedEffect(novice);
        assertTrue(grade1.m_21023_(JjcEffects.get(JjcEffect.DOUBLE_JUMP_EFFECT)));
        assertFalse(novice.m_21023_(JjcEffects.get(JjcEffect.DOUBLE_JUMP_EFFECT)));

        // A prodigy learns it by starting a barrier.
        DoubleJumpProgression.observeProdigyBarrierStart(novice);
        // Without the prodigy talent the barrier start taught nothing.
        assertFalse(ProgressionStateRepository.observedDoubleJumpUnlock(novice));
        // The command's first reply ends with -> 1 once the talent is set.
        assertTrue(host.run("jja set talent prodigy true Novice").get(0).endsWith("-> 1"));
        DoubleJumpProgression.observeProdigyBarrierStart(novice);
        assertTrue(ProgressionStateRepository.observedDoubleJumpUnlock(novice));
    }

    @Test
    void theForcedTechniqueRollFromTheSelectedSlotKeepsTheChangersLeftWithoutCopies() {
        ServerPlayer starter = join("Starter");
        ItemStack changers = new ItemStack(JjcItems.get(JjcItem.CURSED_TECHNIQUE_CHANGER), 3);
        // Puts the stack of three at inventory index f_35977_, the slot the forced roll takes its
        // changer from.
        starter.m_150109_().m_6836_(starter.m_150109_().f_35977_, changers);
        // A rule set that always answers true forces the roll. The finally block reinstalls the
        // normal adapter so the other tests see the usual rules.
        JjcOnboardingRules.install(() -> true);
        try {
            assertTrue(JjcOnboardingRewardService.useCursedTechniqueChangerIfForced(starter));
        } finally {
            JjcOnboardingRules.install(new JjcOnboardingRuleAdapter());
        }
        // Sums every stack of the changer item across the inventory list, so a lost changer or a
        // duplicated one would both change the total.
        int count = 0;
        for (ItemStack stack : starter.m_150109_().f_35974_) {
            if (stack.m_41720_() == changers.m_41720_()) {
                count += stack.m_41613_();
            }
        }
        // The stand-in changer does nothing when used, so all three stay, once each.
        assertEquals(3, count);
    }
}
