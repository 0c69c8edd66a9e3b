/*
 * Drives JujutsuCraft procedure hooks directly, with the arguments their mixins would pass,
 * against one shared started host, its player and its level. The host, player and level are set up
 * once for the class. Before each test the player's effects are cleared, its "skill" tag is zeroed
 * and both technique slots go back to 0, so the tests do not depend on their run order. Work
 * scheduled for later ticks is observed by advancing the server with "tick N" commands. The
 * perfect Sukuna is also built through the host's weaving class loader, to compare woven and
 * unwoven construction.
 */
package com.miravio.jja.integration.jjc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.equipment.CuriosInventoryPort;
import com.miravio.jja.equipment.curios.CuriosInventory;
import com.miravio.jja.integration.jjc.adapter.MythicalBeastAmberEffectEffectExpiresProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.AIBloodBallProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.CannonHitProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.CursedTechniqueEffectStartedappliedProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.procedure.SukunaEffectEffectExpiresProcedureAdapter;
import com.miravio.jja.jujutsu.ct.character.jinichi.JinichiFistRuntime;
import com.miravio.jja.jujutsu.ct.character.nanami.NanamiLineSegmentService;
import com.miravio.jja.jujutsu.ct.effect.JjaMobEffects;
import com.miravio.jja.jujutsu.ct.jjc.character.NanamiJjcHooks;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import host.HostMixinService;
import host.JjaHostExample;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.mcreator.jujutsucraft.entity.BloodBallEntity;
import net.mcreator.jujutsucraft.entity.SukunaPerfectEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** JujutsuCraft procedure joins: the hooks called with the values their mixins pass, on the started mod. */
class ProcedureJoinsTest {
    /**
     * Shared by every test and set once in start; tests change this player's capability, tags and
     * effects, so reset must run before each one.
     */
    private static JjaHostExample host;
    private static ServerPlayer dev;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        dev = host.player;
        // The level that the blood balls, granite projectile and Sukuna-effect cleanup in these
        // tests work in.
        level = host.server.m_129783_();
    }

    /**
     * Tests leave effects (amber, suppression, domain, RCT, Jackpot), a skill value and technique
     * ids on the shared player; clearing them here stops, say, a leftover Jackpot from changing
     * the RCT result in another test.
     */
    @BeforeEach
    void reset() {
        dev.m_21219_();
        dev.getPersistentData().m_128347_("skill", 0);
        jjc().PlayerCurseTechnique = 0;
        jjc().PlayerCurseTechnique2 = 0;
    }

    /**
     * orElse(null) means a missing capability shows up as a NullPointerException where a field is
     * first read, not here.
     */
    private static JujutsucraftModVariables.PlayerVariables jjc() {
        return dev.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    /** CursedTechniqueNanamiProcedureMixin: pressing Nanami's line segment (skill 1305) hides it from JJC and toggles the mode. */
    @Test
    void nanamisLineSegmentPressTogglesTheMode() {
        // Each pass presses the line segment once: the hook claims the press, JJC's procedure is
        // handed 0 instead of 1305, and the toggle runs afterwards. The first pass turns the mode
        // on and the second turns it off, and the skill tag is 0 after each.
        jjc().PlayerCurseTechnique = 13;
        for (boolean expected : new boolean[] {true, false}) {
            dev.getPersistentData().m_128347_("skill", NanamiLineSegmentService.LINE_SEGMENT_SKILL);
            boolean toggle = NanamiJjcHooks.shouldToggleLineSegment(dev);
            assertTrue(toggle);
            assertEquals(0.0, NanamiJjcHooks.resolveNativeSkillInput(toggle, 1305.0), "JJC's procedure reads no skill");
            NanamiJjcHooks.toggleLineSegmentAfterJjc(dev);
            assertEquals(expected, NanamiLineSegmentService.isLineSegmentEnabled(dev));
            assertEquals(0.0, dev.getPersistentData().m_128459_("skill"));
        }
        // With the technique still set, skill 1306 is not claimed; after the technique is cleared,
        // even the line segment press is left to JJC.
        dev.getPersistentData().m_128347_("skill", 1306);
        assertFalse(NanamiJjcHooks.shouldToggleLineSegment(dev), "another Nanami skill is JJC's");
        jjc().PlayerCurseTechnique = 0;
        dev.getPersistentData().m_128347_("skill", NanamiLineSegmentService.LINE_SEGMENT_SKILL);
        assertFalse(NanamiJjcHooks.shouldToggleLineSegment(dev), "without Nanami's technique");
    }

    /** CursedTechniqueJjnichiProcedureMixin: after JJC's procedure, Jinichi's fist skill (2205) toggles the fist mode. */
    @Test
    void jinichisFistPressTogglesTheMode() {
        // The same two-pass toggle as Nanami's, but there is no claim step: the hook runs after
        // JJC's procedure and consumes the fist skill itself, resetting the tag to 0.
        jjc().PlayerCurseTechnique = JinichiFistRuntime.CURSE_TECHNIQUE_ID;
        for (boolean expected : new boolean[] {true, false}) {
            dev.getPersistentData().m_128347_("skill", JinichiFistRuntime.FIST_SKILL);
            JinichiFistRuntime.executeFistActivationAfterJjc(dev);
            assertEquals(expected, JinichiFistRuntime.isFistEnabled(dev));
            assertEquals(0.0, dev.getPersistentData().m_128459_("skill"));
        }
        // A non-fist skill is neither consumed nor toggled: the tag keeps 2200, and the mode stays
        // off, as the second loop pass left it.
        dev.getPersistentData().m_128347_("skill", 2200);
        JinichiFistRuntime.executeFistActivationAfterJjc(dev);
        assertFalse(JinichiFistRuntime.isFistEnabled(dev), "another skill leaves the mode");
        assertEquals(2200.0, dev.getPersistentData().m_128459_("skill"));
    }

    /** SukunaPerfectEntityMixin, woven as the host's loader applies it: the perfect Sukuna is built without Sukuna's body. */
    @Test
    void thePerfectSukunaIsBuiltWithoutSukunasBody() throws Exception {
        // Built directly, the class comes from the test's own loader unwoven, so JJC's constructor
        // equips the body chestplate; this is the baseline for the woven check below.
        assertSame(JujutsucraftModItems.SUKUNA_BODY_CHESTPLATE.get(),
                new SukunaPerfectEntity(null, null).m_6844_(EquipmentSlot.CHEST).m_41720_(), "unwoven, JJC's constructor puts it on");
        // Classes from the weaving loader are distinct from the test's copies, so the woven side
        // is reached only by reflection. EquipmentSlot must also come from that loader, or
        // getMethod would not match the slot parameter type.
        ClassLoader woven = HostMixinService.loader(false);
        Class<?> slot = Class.forName(EquipmentSlot.class.getName(), true, woven);
        Object sukuna = Class.forName(SukunaPerfectEntity.class.getName(), true, woven).getConstructors()[0].newInstance(null, null);
        Object chest = sukuna.getClass().getMethod("m_6844_", slot).invoke(sukuna, slot.getField("CHEST").get(null));
        // An empty chest stack on the woven entity shows the constructor skipped Sukuna's body.
        assertTrue((Boolean) chest.getClass().getMethod("m_41619_").invoke(chest));
    }

    /** MythicalBeastAmberEffectEffectExpiresProcedureMixin: a tick after expiry the Curios-managed amber helmet is cleared, unless the effect is back. */
    @Test
    void theAmberHelmetIsClearedATickAfterTheEffectEnds() {
        // The proxy port records each entity passed to clear. Every other call gets a neutral
        // value of its return type (0, false, empty Optional, empty list or null), so the cleanup
        // code can call the port freely.
        List<Object> cleared = new ArrayList<>();
        CuriosInventory.install((CuriosInventoryPort) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CuriosInventoryPort.class}, (proxy, method, args) -> {
                    if (method.getName().equals("clear")) {
                        cleared.add(args[0]);
                    }
                    Class<?> type = method.getReturnType();
                    return type == int.class ? 0 : type == boolean.class ? false : type == Optional.class ? Optional.empty()
                            : type == List.class ? List.of() : null;
                }));
        // The effect is applied before the cleanup is scheduled, so when the cleanup runs it finds
        // the effect present and clears nothing.
        dev.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.MYTHICAL_BEAST_AMBER_EFFECT.get(), 200, 0));
        MythicalBeastAmberEffectEffectExpiresProcedureAdapter.scheduleManagedCleanup(dev);
        host.run("tick 2");
        assertTrue(cleared.isEmpty(), "the effect is back");

        dev.m_21219_();
        // With the effects gone, scheduling alone clears nothing; only after the ticks does clear
        // run, and the checks show only the player is passed to it.
        MythicalBeastAmberEffectEffectExpiresProcedureAdapter.scheduleManagedCleanup(dev);
        assertTrue(cleared.isEmpty());
        host.run("tick 2");
        assertFalse(cleared.isEmpty());
        assertTrue(cleared.stream().allMatch(entity -> entity == dev));
    }

    /** AIBloodBallProcedureMixin: a blood ball whose owner cannot pay its upkeep is removed and JJC's AI skips it. */
    @Test
    void aBloodBallWhoseOwnerCannotPaySkipsTheNativeAi() {
        // The ball is placed at the player's position, added to the level and owned by the player,
        // whose curse power is what the maintenance step checks.
        BloodBallEntity ball = new BloodBallEntity(EntityType.Builder.<BloodBallEntity>m_20704_(BloodBallEntity::new, MobCategory.MISC)
                .m_20712_("blood_ball"), level);
        ball.m_6034_(dev.m_20185_(), dev.m_20186_(), dev.m_20189_());
        level.m_7967_(ball);
        JjcEntityRelations.setOwner(ball, dev);
        jjc().PlayerCursePower = 1000;
        AIBloodBallProcedureAdapter.prepareBloodBallMaintenance(level, ball);
        // With 1000 power, maintenance keeps the native AI. A tick later, with 0 power, the same
        // call denies the AI and removes the ball.
        assertTrue(AIBloodBallProcedureAdapter.allowNativeBloodBallAi(ball));

        host.run("tick 1");
        jjc().PlayerCursePower = 0;
        AIBloodBallProcedureAdapter.prepareBloodBallMaintenance(level, ball);
        assertFalse(AIBloodBallProcedureAdapter.allowNativeBloodBallAi(ball));
        assertTrue(ball.m_213877_());
    }

    /** CannonHitProcedureMixin: a reversed-output granite projectile is discarded without its impact; others hit. */
    @Test
    void aReversedOutputGraniteProjectileMakesNoImpact() {
        // Both balls are built with a null type and differ only in the persistent mark. The
        // unmarked one is neither suppressed nor removed; the marked one is both.
        BloodBallEntity plain = new BloodBallEntity(null, level);
        BloodBallEntity granite = new BloodBallEntity(null, level);
        // Ishigori's granite-blast mark (IshigoriEntityData.RCT_OUTPUT_GRANITE_BLAST, package-private).
        EntityPersistentData.set(granite, PersistentDataKey.of("ishigori", "rct_output_granite_blast", PersistentDataType.BOOLEAN), true);
        assertFalse(CannonHitProcedureAdapter.suppressRctGraniteImpact(plain));
        assertFalse(plain.m_213877_());
        assertTrue(CannonHitProcedureAdapter.suppressRctGraniteImpact(granite));
        assertTrue(granite.m_213877_());
    }

    /** SukunaEffectEffectExpiresProcedureMixin: when Sukuna's effect ends, Itadori's suppression goes and, two ticks later, his domain. */
    @Test
    void losingSukunasEffectEndsItadorisSuppressionAndDomain() {
        jjc().PlayerCurseTechnique = 21;
        dev.m_7292_(new MobEffectInstance(JjaMobEffects.SUKUNA_SUPPRESSION.get(), 200, 0));
        dev.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get(), 200, 0));
        // With technique 21 set, the cleanup drops the suppression at once but leaves the domain,
        // which is gone only after the ticks that follow.
        SukunaEffectEffectExpiresProcedureAdapter.cleanupItadoriDomainAfterSukunaEffectLoss(level, dev);
        assertFalse(dev.m_21023_(JjaMobEffects.SUKUNA_SUPPRESSION.get()));
        assertTrue(dev.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()));
        host.run("tick 3");
        assertFalse(dev.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()));
    }

    /** CursedTechniqueEffectStartedappliedProcedureMixin: starting a technique removes a hand-opened RCT, not one Jackpot keeps. */
    @Test
    void startingATechniqueRemovesAHandOpenedRctUnlessJackpotKeepsIt() {
        // The hook returns the effect JJC should remove, or null to keep it. With only RCT active
        // it returns rct itself; once Jackpot is also active it returns null.
        MobEffect rct = JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get();
        dev.m_7292_(new MobEffectInstance(rct, 200, 0));
        assertSame(rct, CursedTechniqueEffectStartedappliedProcedureAdapter.resolveReverseCursedTechniqueRemovalOnStart(dev, rct));
        dev.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.JACKPOT.get(), 200, 0));
        assertNull(CursedTechniqueEffectStartedappliedProcedureAdapter.resolveReverseCursedTechniqueRemovalOnStart(dev, rct));
    }
}
