/*
 * Replays three mixin joins on the host's shared player: the player tick's natural CE recovery,
 * the summon control a technique start hands to a joining shikigami, and the selection cycle's
 * skip of a hidden technique. settleWrite mirrors the recovery mixin's three adapter calls around
 * JJC's write of PlayerCursePower. startThenSummonNue mirrors a technique start followed by a Nue
 * joining the level. All tests share one player's capability, so each sets the variables it reads
 * before acting.
 */
package com.miravio.jja.integration.jjc.playerai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.jjc.adapter.ChangeTechniqueTestProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.KeyChangeTechniqueOnKeyPressedProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.PlayerTickEventProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.StartCursedTechniqueProcedureAdapter;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.miravio.jja.world.persistence.PersistentDataKey;
import com.miravio.jja.world.persistence.PersistentDataType;

import host.JjaHostExample;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.Test;

/**
 * The player tick's CE settlement, the technique start and the selection cycle, each adapter called
 * with what its mixin passes on the started mod.
 */
class PlayerTickAndTechniqueStartTest {
    private static final JjaHostExample HOST = JjaHostExample.start(false);
    /** The control key a summon is stamped with (SummonEntityData.CONTROL_KEY). */
    private static final PersistentDataKey<String> CONTROL_KEY = PersistentDataKey.of("summon", "control_key", PersistentDataType.STRING);

    private static JujutsucraftModVariables.PlayerVariables vars() {
        return HOST.player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve().orElseThrow();
    }

    /** PlayerTickEventProcedureMixin.jja$settleNaturalRecovery: JJC's write of the power, as the mixin passes it. */
    private static double settleWrite(JujutsucraftModVariables.PlayerVariables vars, double jjcPower) {
        // The recovery is worked out from the change JJC asks for (its value minus the current
        // power). The write happens only if shouldApplySettlement allows it, given whether JJC is
        // lowering the power; otherwise the power stays as it was.
        double current = vars.PlayerCursePower;
        long recovery = PlayerTickEventProcedureAdapter.settleNaturalRecovery(HOST.player, vars, jjcPower - current);
        if (PlayerTickEventProcedureAdapter.shouldApplySettlement(jjcPower < current, vars, recovery)) {
            vars.PlayerCursePower = PlayerTickEventProcedureAdapter.applyNaturalRecovery(HOST.player, vars, jjcPower, recovery);
        }
        return vars.PlayerCursePower;
    }

    @Test
    void naturalRecoveryIsPaidInWholeUnitsEveryTickAndStopsAtTheMaximum() {
        JujutsucraftModVariables.PlayerVariables vars = vars();
        vars.PlayerCursePowerMAX = 100;
        vars.PlayerCursePower = 50;
        vars.PlayerCursePowerChange = 0;
        // JJC's interval of 20 is mapped to 1, so settlement runs on every tick.
        assertEquals(1, PlayerTickEventProcedureAdapter.modifyTickInterval(20));
        // JJC asks for 0.4 a tick: nothing is written until the carried fractions make a whole unit.
        assertEquals(50, settleWrite(vars, 50.4));
        assertEquals(50, settleWrite(vars, 50.4));
        // On the third call the carried fractions reach 0.4 + 0.4 + 0.4 = 1.2, so one whole unit
        // is paid and 50 becomes 51. The next request of 200 is held to PlayerCursePowerMAX, which
        // is 100.
        assertEquals(51, settleWrite(vars, 50.4));
        assertEquals(100, settleWrite(vars, 200), "capped at the maximum");
        assertEquals(40, settleWrite(vars, 40), "JJC's own spend goes through");
    }

    /** StartCursedTechniqueProcedureMixin at HEAD: the scope, then the start hooks; then a summon joins the level. */
    private static Entity startThenSummonNue() {
        // The start hooks run between enter and exit of the start scope. The Nue is created only
        // after the scope closes.
        StartCursedTechniqueProcedureAdapter.enterTechniqueStartScope(HOST.player);
        StartCursedTechniqueProcedureAdapter.onTechniqueStarted(HOST.player);
        StartCursedTechniqueProcedureAdapter.exitTechniqueStartScope(HOST.player);
        ServerLevel level = HOST.server.m_129783_();
        Entity nue = JjcEntityTypes.get(JjcEntityType.NUE).m_20615_(level);
        // The owner is set before the entity is added and the join event is posted by hand, so
        // handlers reacting to the join see the player as owner.
        JjcEntityRelations.setOwner(nue, HOST.player);
        level.m_7967_(nue);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(nue, level));
        return nue;
    }

    @Test
    void aTechniqueStartHandsItsSummonControlToTheTamedShikigamiThatJoins() {
        JujutsucraftModVariables.PlayerVariables vars = vars();
        // The selected summon is technique 6, selection 8, named nue. With TenShadowsTechnique4 at
        // 0 the joined Nue gets an empty control key; at 1 it gets "8", the selection number as
        // text.
        vars.PlayerCurseTechnique = 6;
        vars.PlayerSelectCurseTechnique = 8;
        vars.PlayerSelectCurseTechniqueName = "jujutsu.technique.nue";
        HOST.player.getPersistentData().m_128347_("TenShadowsTechnique4", 0);
        assertEquals("", EntityPersistentData.get(startThenSummonNue(), CONTROL_KEY), "an untamed Nue takes no control");

        HOST.player.getPersistentData().m_128347_("TenShadowsTechnique4", 1);
        assertEquals("8", EntityPersistentData.get(startThenSummonNue(), CONTROL_KEY), "the tamed Nue takes its control key");
    }

    @Test
    void aHiddenTechniqueIsSkippedByTheSelectionCycleOnlyAsTheTestedCandidate() {
        JujutsucraftModVariables.PlayerVariables vars = vars();
        vars.PlayerCurseTechnique = 6;
        // The command hides nue for this player. Inside the 8/nue candidate scope the rules turn
        // JJC's false into true, so nue is skipped; in the 9/toad scope toad stays selectable.
        // Outside any scope the same call for nue returns false.
        HOST.run("jja ct visibility nue");
        // KeyChangeTechniqueOnKeyPressed*ProcedureMixin scopes each tested candidate; ChangeTechniqueTestProcedureMixin
        // passes JJC's skip (false here) through the rules.
        try (var scope = KeyChangeTechniqueOnKeyPressedProcedureAdapter.beginCandidate(HOST.player, 6, 8, "nue")) {
            assertTrue(ChangeTechniqueTestProcedureAdapter.applySelectionRules(HOST.player, 6, 8, false, false, false));
        }
        try (var scope = KeyChangeTechniqueOnKeyPressedProcedureAdapter.beginCandidate(HOST.player, 6, 9, "toad")) {
            assertFalse(ChangeTechniqueTestProcedureAdapter.applySelectionRules(HOST.player, 6, 9, false, false, false));
        }
        assertFalse(ChangeTechniqueTestProcedureAdapter.applySelectionRules(HOST.player, 6, 8, false, false, false),
                "outside a candidate scope nothing names the technique");
    }
}
