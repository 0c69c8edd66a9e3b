/*
 * Checks that three adapters, each called from a mixin listed in the common mixin config, handle
 * an assigned curse-power change in the same way. A value above the current change is added to
 * PlayerCursePower as the difference and the change stays as it was. A lower value is stored as
 * the new change and power is left alone. Each test first confirms its mixin is listed, then
 * drives its adapter through one shared helper with a fresh PlayerVariables.
 */
package com.miravio.jja.otherversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.jjc.adapter.SukunaFingerFoodEatenProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.TechniqueBlackBirdProcedureAdapter;
import com.miravio.jja.integration.jjc.adapter.TechniqueMythicalBeastAmberProcedureAdapter;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

/** The adapters the three PlayerCursePowerChange mixins call, with the entity, variables and assigned value they pass. */
class CursePowerRecoveryMixinTest {
    /**
     * Shape shared by the three adapter method references, so that one helper can drive any of
     * them.
     */
    interface Route {
        void call(Entity entity, PlayerVariables variables, double assigned);
    }

    /**
     * Starts from power 10, max 100 and change 2, so both cases below begin from known numbers.
     */
    private static void assertRecoversGainAndKeepsLowerAssignments(Route route) {
        Entity player = OtherVersionStart.host().player;
        PlayerVariables variables = new PlayerVariables();
        variables.PlayerCursePower = 10;
        variables.PlayerCursePowerMAX = 100;
        variables.PlayerCursePowerChange = 2;

        // Assigning 7 over a change of 2 adds the difference of 5, so power goes from 10 to 15 and
        // the change stays 2.
        route.call(player, variables, 7);
        assertEquals(15, variables.PlayerCursePower, 1e-9);
        assertEquals(2, variables.PlayerCursePowerChange, 1e-9);

        // Assigning -3, which is below the current 2, leaves power at 15 and only replaces the
        // change.
        route.call(player, variables, -3);
        assertEquals(15, variables.PlayerCursePower, 1e-9);
        assertEquals(-3, variables.PlayerCursePowerChange, 1e-9);
    }

    @Test
    void sukunaFingerFoodEaten() {
        assertTrue(OtherVersionStart.commonMixin("jjc.SukunaFingerFoodEatenProcedureMixin"));
        assertRecoversGainAndKeepsLowerAssignments(SukunaFingerFoodEatenProcedureAdapter::recoverCursedSpiritFingerPower);
    }

    @Test
    void techniqueBlackBird() {
        assertTrue(OtherVersionStart.commonMixin("jjc.TechniqueBlackBirdProcedureMixin"));
        assertRecoversGainAndKeepsLowerAssignments(TechniqueBlackBirdProcedureAdapter::recoverUnreleasedBirdCost);
    }

    @Test
    void techniqueMythicalBeastAmber() {
        assertTrue(OtherVersionStart.commonMixin("jjc.TechniqueMythicalBeastAmberProcedureMixin"));
        assertRecoversGainAndKeepsLowerAssignments(TechniqueMythicalBeastAmberProcedureAdapter::recoverAwakeningCE);
    }
}
