/*
 * Calls the static hooks of JJC procedure adapters directly, with the arguments their mixins would
 * pass, on one host started when the class loads. Each test checks a returned value or the
 * persistent data a hook leaves. put() writes skills and counters as doubles into an entity's
 * persistent data. mob() makes a cursed spirit with a null entity type that is never added to the
 * level. The host player's persistent data is shared, so tests reset skill or clear a component
 * where their values would carry over.
 */
package com.miravio.jja.jujutsu.ct.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.jjc.adapter.CrystalSelfExplosionProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.CursedSpeechProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.CursedToolsAbility2ProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.HollowPurpleProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.MythicalBeastAmberEffectEffectExpiresProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.SkillProjectionSorceryProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.CleaveProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.CursedTechniqueHanamiProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.CursedTechniqueIshigoriProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.CursedTechniqueKugisakiProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.CursedTechniqueMiguelProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.EffectConfirm3ProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.GraniteBlast2ProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.GraniteBlastProcedureAdapter;
import com.miravio.jja.jujutsu.revival.ReviveForcedDeathDamageService;
import com.miravio.jja.player.input.JjaPlayerInputKey;
import com.miravio.jja.player.input.PlayerInputState;
import com.miravio.jja.world.persistence.EntityPersistentData;

import host.JjaHostExample;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** Character technique adapters, called with what their mixins pass, on the started mod. */
class CharacterTechniqueAdaptersTest {
    private static final JjaHostExample HOST = JjaHostExample.start(false);

    private static LivingEntity mob() {
        return new CursedSpiritGrade010Entity(null, HOST.server.m_129783_());
    }

    private static void put(Entity entity, String key, double value) {
        entity.getPersistentData().m_128347_(key, value);
    }

    /** Kugisaki, Hanami and Miguel: the skill read at HEAD picks the route; a custom route hides its skill from JJC. */
    @Test
    void customSkillsTakeTheirRouteAndHideTheirSkillFromTheNativeProcedure() {
        put(HOST.player, "skill", 3410);
        // Skill 3410 routes to NAIL_REFILL, and the native procedure is handed 3400, so the custom
        // offset of 10 is hidden from JJC.
        CursedTechniqueKugisakiProcedureAdapter.ExecutionRoute refill = CursedTechniqueKugisakiProcedureAdapter.classify(HOST.player);
        assertEquals(CursedTechniqueKugisakiProcedureAdapter.ExecutionRoute.NAIL_REFILL, refill);
        assertEquals(3400.0, CursedTechniqueKugisakiProcedureAdapter.resolveNativeSkillInput(refill, 3410.0));
        put(HOST.player, "skill", 3401);
        CursedTechniqueKugisakiProcedureAdapter.ExecutionRoute plain = CursedTechniqueKugisakiProcedureAdapter.classify(HOST.player);
        // Skill 3401 takes the plain route, for which the native fallback runs.
        assertTrue(CursedTechniqueKugisakiProcedureAdapter.shouldRunNativeFallback(plain), "both arms usable: native");
        // The route is passed in directly as BLOCKED_MISSING_ARMS; the skill's 3401 is then
        // cleared to 0 after the JJC procedure.
        CursedTechniqueKugisakiProcedureAdapter.executeAfterJjc(CursedTechniqueKugisakiProcedureAdapter.ExecutionRoute.BLOCKED_MISSING_ARMS,
                HOST.server.m_129783_(), 0, 0, 0, HOST.player);
        assertEquals(0.0, HOST.player.getPersistentData().m_128459_("skill"), "a blocked skill is cleared after JJC");

        put(HOST.player, "skill", 1416);
        CursedTechniqueHanamiProcedureAdapter.ExecutionRoute flower = CursedTechniqueHanamiProcedureAdapter.classify(HOST.player);
        assertEquals(CursedTechniqueHanamiProcedureAdapter.ExecutionRoute.FLOWER, flower);
        // For the flower, the native procedure sees skill 0, so it does nothing with 1416; 1406
        // stays a native wooden ball route.
        assertEquals(0.0, CursedTechniqueHanamiProcedureAdapter.resolveNativeSkillInput(flower, 1416.0));
        put(HOST.player, "skill", 1406);
        assertEquals(CursedTechniqueHanamiProcedureAdapter.ExecutionRoute.WOODEN_BALL, CursedTechniqueHanamiProcedureAdapter.classify(HOST.player));

        put(HOST.player, "skill", 3005);
        // Miguel's 3005 counts as custom and 3019 does not.
        assertTrue(CursedTechniqueMiguelProcedureAdapter.isCustomSkill(HOST.player));
        put(HOST.player, "skill", 3019);
        assertFalse(CursedTechniqueMiguelProcedureAdapter.isCustomSkill(HOST.player));
        // Reset so the skill left here does not reach later tests on the shared player.
        put(HOST.player, "skill", 0);
    }

    /** Hanami's flower: a cast made while the released flower still flies ends at once and leaves that flower as it was. */
    @Test
    void aFlowerCastDuringTheLastFlowersFlightLeavesThatFlowerAlone() {
        CompoundTag data = HOST.player.getPersistentData();
        put(HOST.player, "skill", 1416);
        data.m_128379_("PRESS_Z", false);
        CursedTechniqueHanamiProcedureAdapter.executeAfterJjc(CursedTechniqueHanamiProcedureAdapter.ExecutionRoute.FLOWER,
                HOST.server.m_129783_(), 0, 0, 0, HOST.player);
        // Holds the persistent data as it stood after the first flower cast, while that flower is
        // still flying.
        CompoundTag flying = data.m_6426_();

        put(HOST.player, "skill", 1416);
        data.m_128379_("PRESS_Z", true);
        CursedTechniqueHanamiProcedureAdapter.executeAfterJjc(CursedTechniqueHanamiProcedureAdapter.ExecutionRoute.FLOWER,
                HOST.server.m_129783_(), 0, 0, 0, HOST.player);
        // The whole tag must match the state after the first cast, so the second cast, made with
        // PRESS_Z true, changed nothing the first left.
        assertEquals(flying, data);
        // Dropping the hanami component keeps flower state from reaching later tests.
        EntityPersistentData.clearComponent(HOST.player, "hanami");
    }

    /** Ishigori's Granite Blast: full charge at cnt6 5 for players (the two sides agree); domain amplification counts as UNSTABLE. */
    @Test
    void graniteBlastChargesToFiveAndTakesDomainAmplificationAsUnstable() {
        put(HOST.player, "cnt6", 5.0);
        // The boolean argument is the native answer. At cnt6 5 the player gets full charge even
        // though native said false, and is no longer charging even though native said true.
        assertTrue(GraniteBlastProcedureAdapter.isFullChargeReached(HOST.player, false));
        assertFalse(GraniteBlastProcedureAdapter.isStillCharging(HOST.player, true));
        put(HOST.player, "cnt6", 4.0);
        // At cnt6 4 the second adapter gives the opposite answers, matching the first at the same
        // threshold.
        assertFalse(GraniteBlast2ProcedureAdapter.isFullChargeReached(HOST.player, false));
        assertTrue(GraniteBlast2ProcedureAdapter.isStillCharging(HOST.player, true));
        LivingEntity mob = mob();
        put(mob, "cnt6", 9.0);
        assertFalse(GraniteBlastProcedureAdapter.isFullChargeReached(mob, false), "non-players keep the native answer");

        mob.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get(), 100));
        // Only a query for UNSTABLE is answered true for an entity under domain amplification; the
        // same entity asked about STAR_RAGE keeps the native false.
        assertTrue(GraniteBlastProcedureAdapter.shouldTreatDomainAmplificationAsUnstable(mob, JujutsucraftModMobEffects.UNSTABLE.get(), false));
        assertFalse(GraniteBlast2ProcedureAdapter.shouldTreatDomainAmplificationAsUnstable(mob, JujutsucraftModMobEffects.STAR_RAGE.get(), false));
    }

    /** Ishigori's repeat Granite Blast: let go as the eighth burst starts and pressed again, it fires on to sixteen and ends. */
    @Test
    void aRepeatGraniteBlastPressedAgainAfterTheEighthBurstFiresOnAndEnds() {
        // The branch key is held for the whole loop and released afterwards so the shared input
        // state does not leak into another test.
        PlayerInputState.setHeld(HOST.player, JjaPlayerInputKey.TECHNIQUE_BRANCH, true);
        put(HOST.player, "skill", 1207);
        put(HOST.player, "cnt1", 0);
        // The loop runs until the skill leaves 1207. The cap of 100 calls keeps a cast that never
        // ends from hanging the test, which then fails on the assertion.
        for (int call = 1; call <= 100 && HOST.player.getPersistentData().m_128459_("skill") == 1207; call++) {
            // Bursts start at calls 1, 3, 5 ... so the eighth starts at call 15.
            HOST.player.getPersistentData().m_128379_("PRESS_Z", call != 15);
            CursedTechniqueIshigoriProcedureAdapter.executeCustomSkillAfterJjc(HOST.server.m_129783_(), 0, 0, 0, HOST.player);
        }
        PlayerInputState.setHeld(HOST.player, JjaPlayerInputKey.TECHNIQUE_BRANCH, false);
        assertEquals(0.0, HOST.player.getPersistentData().m_128459_("skill"), "the cast ends");
    }

    /** Gojo's Hollow Purple: the chant step is past cnt5 20 (strictly); only the "size" key of a tag is rerouted. */
    @Test
    void hollowPurpleChantStepsPastTwentyAndReroutesOnlyTheSizeKey() {
        put(HOST.player, "cnt5", 20.0);
        assertFalse(HollowPurpleProcedureAdapter.isChantStepReady(HOST.player, false));
        put(HOST.player, "cnt5", 20.5);
        assertTrue(HollowPurpleProcedureAdapter.isChantStepReady(HOST.player, false));
        // An empty tag asked for "cnt1" returns the given 3.0 as it is, since only "size" is
        // rerouted.
        assertEquals(3.0, HollowPurpleProcedureAdapter.resolvePurpleEffectiveSize(new CompoundTag(), "cnt1", 3.0));
    }

    /** Inumaki's cursed speech: players take the full backlash, others a fifth. */
    @Test
    void cursedSpeechBacklashIsAFifthForNonPlayers() {
        assertEquals(10.0F, CursedSpeechProcedureAdapter.resolveBacklashDamage(HOST.player, 10.0F));
        // The mob's 10 becomes 2, one fifth.
        assertEquals(2.0F, CursedSpeechProcedureAdapter.resolveBacklashDamage(mob(), 10.0F));
    }

    /** Crystal self explosion and Mythical Beast Amber: the blast leaves the caster at 1 health; the amber's expiry kills through revival. */
    @Test
    void crystalSelfExplosionIsSurvivedAndAmberExpiryIsAForcedDeath() {
        LivingEntity mob = mob();
        // The mob's self damage of 8 is replaced with 0. afterSelfDamage then returns true and
        // leaves the mob at 1.
        assertEquals(0.0F, CrystalSelfExplosionProcedureAdapter.resolveSelfDamageAmount(mob, 8.0F));
        assertTrue(CrystalSelfExplosionProcedureAdapter.afterSelfDamage(mob, false));
        assertEquals(1.0F, mob.m_21223_());

        // The forced death amount is Float.MAX_VALUE, and the source built from a null argument is
        // recognised as a forced death by the revival service.
        assertEquals(Float.MAX_VALUE, MythicalBeastAmberEffectEffectExpiresProcedureAdapter.resolveForcedDeathAmount(mob, 4.0F));
        assertTrue(ReviveForcedDeathDamageService.isForcedDeath(
                MythicalBeastAmberEffectEffectExpiresProcedureAdapter.resolveForcedDeathSource(mob, null)));
        // With a null entity the amount 4 passes through unchanged.
        assertEquals(4.0F, MythicalBeastAmberEffectEffectExpiresProcedureAdapter.resolveForcedDeathAmount(null, 4.0F));
    }

    /** Naoya's Projection Sorcery: the freeze on another target lasts 20 ticks, amplifier kept; on the caster or of another effect it is left alone. */
    @Test
    void projectionSorceryFreezesOthersForTwentyTicks() {
        LivingEntity mob = mob();
        MobEffectInstance freeze = new MobEffectInstance(JujutsucraftModMobEffects.PROJECTION_SORCERY.get(), 100, 2);
        // A freeze of 100 ticks at amplifier 2 on another target comes back as 20 ticks with
        // amplifier 2 kept.
        MobEffectInstance resolved = SkillProjectionSorceryProcedureAdapter.resolveProjectionSorceryEffect(HOST.player, mob, freeze);
        assertEquals(20, resolved.m_19557_());
        assertEquals(2, resolved.m_19564_());
        // The same instance is returned when the target is the caster or the effect is not
        // Projection Sorcery.
        assertSame(freeze, SkillProjectionSorceryProcedureAdapter.resolveProjectionSorceryEffect(HOST.player, HOST.player, freeze));
        MobEffectInstance strength = new MobEffectInstance(MobEffects.f_19600_, 100);
        assertSame(strength, SkillProjectionSorceryProcedureAdapter.resolveProjectionSorceryEffect(HOST.player, mob, strength));
    }

    /** Sukuna's Cleave (and the other branch techniques): a player's own branch key replaces the crouch; others keep it. */
    @Test
    void aPlayersBranchKeyReplacesTheCrouchInput() {
        // The player crouches (true) but does not hold the branch key, so the answer is false; the
        // mob keeps the crouch value.
        assertFalse(CleaveProcedureAdapter.resolveConfiguredCleaveBranch(HOST.player, true), "crouching, branch key not held");
        assertTrue(CleaveProcedureAdapter.resolveConfiguredCleaveBranch(mob(), true));
    }

    /** Cursed tools: only a true "ignore" flag can be cleared; EffectConfirm3 never removes MobEffects f_19616_. */
    @Test
    void cursedToolsClearOnlyTheIgnoreFlagAndEffectConfirmKeepsOneEffect() {
        // Only the "ignore" key with a true value is turned false; any other key passes its value
        // through.
        assertFalse(CursedToolsAbility2ProcedureAdapter.resolveSplitSoulKatanaIgnoreFlag(HOST.player, "ignore", true));
        assertTrue(CursedToolsAbility2ProcedureAdapter.resolveSplitSoulKatanaIgnoreFlag(HOST.player, "other", true));
        // f_19616_ maps to null, so it is never removed, and any other effect is returned as the
        // same instance.
        assertNull(EffectConfirm3ProcedureAdapter.resolveRemovedEffect(MobEffects.f_19616_));
        assertSame(MobEffects.f_19600_, EffectConfirm3ProcedureAdapter.resolveRemovedEffect(MobEffects.f_19600_));
    }
}
