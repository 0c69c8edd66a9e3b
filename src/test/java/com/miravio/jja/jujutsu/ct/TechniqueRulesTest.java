/*
 * Checks the technique rule classes against one started host and its single player: the definition
 * probe and usage classification, slot assignment and moving, preview cost, and the start gate.
 * All tests share one JjcPlayerState. Each test first picks the active technique through
 * technique(), which writes PlayerCurseTechnique and commits it. Selection fields, flags and slots
 * a test writes are not put back afterwards, so a later test sees them unless it overwrites them.
 */
package com.miravio.jja.jujutsu.ct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.jujutsu.ct.activation.TechniqueStartGate;
import com.miravio.jja.jujutsu.ct.activation.cost.TechniquePreviewCostService;
import com.miravio.jja.jujutsu.ct.selection.JjcTechniqueDefinitionProbe;
import com.miravio.jja.jujutsu.ct.selection.TechniqueUsageClassificationRules;
import com.miravio.jja.jujutsu.ct.slots.RegisteredCursedTechniqueSlots;
import com.miravio.jja.jujutsu.ct.slots.RegisteredTechniqueStateRepository;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import host.JjaHostExample;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the technique jobs rest on: selection, slot assignment, preview cost and the start gate. */
class TechniqueRulesTest {
    private static JjaHostExample host;
    private static ServerPlayer player;
    private static JjcPlayerState state;

    @BeforeAll
    static void start() {
        host = JjaHostExample.start(false);
        player = host.player;
        // Looked up once; technique() and the tests mutate this object and call commit(), rather
        // than fetching a fresh state each time.
        state = JjcPlayerStates.find(player);
    }

    /**
     * Slot lookups take the technique id explicitly, so technique(6) pairs with calls such as
     * hasRegisteredTechnique(player, 1, 6); technique(0) leaves the player with no technique at
     * all.
     */
    private static void technique(int ct) {
        state.PlayerCurseTechnique = ct;
        state.commit();
    }

    @Test
    void selectionProbeLeavesThePlayersSelectionAsItWasAndClassificationOverridesOnlyItsPairs() {
        // A known, non-default selection (4, the Nue name, cost 80) is written first, so each
        // field can be checked after the probe has run.
        technique(6);
        state.PlayerSelectCurseTechnique = 4;
        state.PlayerSelectCurseTechniqueName = "jujutsu.technique.nue";
        state.PlayerSelectCurseTechniqueCostOrgin = 80;
        state.commit();
        // No JJC selection procedure answers here, so there is no definition; the state is restored.
        assertNull(JjcTechniqueDefinitionProbe.probe(player, 1, 9));
        assertNull(JjcTechniqueDefinitionProbe.probe(player, 0, 9));
        // The probe was asked about technique 9, yet the active technique read back is still 6.
        assertEquals(6, JjcPlayerStates.activeTechniqueId(player));
        assertEquals(4, state.PlayerSelectCurseTechnique);
        assertEquals("jujutsu.technique.nue", state.PlayerSelectCurseTechniqueName);
        assertEquals(80, state.PlayerSelectCurseTechniqueCostOrgin);
        // The probe must also leave this flag false, not only the selection fields.
        assertFalse(state.noChangeTechnique);

        // Itadori's deep concentration (21/18) is passive and never physical; Sukuna's combo 3 (1/13) is never physical.
        assertTrue(TechniqueUsageClassificationRules.resolvePassive(null, 21, 18, false));
        assertFalse(TechniqueUsageClassificationRules.resolvePhysical(null, 21, 18, true));
        assertFalse(TechniqueUsageClassificationRules.resolvePhysical(null, 1, 13, true));
        assertFalse(TechniqueUsageClassificationRules.resolvePassive(null, 1, 13, false));
        // The neighbouring pair 1/12 keeps the value passed in (true), which shows the override is
        // keyed on exact pairs and not on the whole character.
        assertTrue(TechniqueUsageClassificationRules.resolvePhysical(null, 1, 12, true));
    }

    @Test
    void aTechniqueSitsInOneSlotOnlyAndSlotsMoveOrSwap() {
        technique(6);
        String dogs = "jujutsu.technique.divine_dogs";
        String nue = "jujutsu.technique.nue";
        // Slots 0 and 11 are refused, while slots 1, 2, 3 and 7 are accepted below; the technique
        // number 5 travels with the name.
        assertFalse(RegisteredCursedTechniqueSlots.assign(player, 0, 5, dogs));
        assertFalse(RegisteredCursedTechniqueSlots.assign(player, 11, 5, dogs));
        assertTrue(RegisteredCursedTechniqueSlots.assign(player, 1, 5, dogs));
        // The same technique assigned elsewhere leaves its first slot.
        assertTrue(RegisteredCursedTechniqueSlots.assign(player, 2, 5, dogs));
        // Slot 1 is empty for technique 6 after the reassignment, so one name never occupies two
        // slots.
        assertFalse(RegisteredTechniqueStateRepository.hasRegisteredTechnique(player, 1, 6));
        assertTrue(RegisteredCursedTechniqueSlots.assign(player, 3, 8, nue));

        // Before this swap, dogs sits in slot 2 and nue in slot 3. Afterwards they trade places,
        // and the number 8 moves along with the nue name.
        assertTrue(RegisteredCursedTechniqueSlots.moveOrSwap(player, 2, 3));
        assertEquals(dogs, RegisteredTechniqueStateRepository.registeredTechniqueName(player, 3, 6));
        assertEquals(nue, RegisteredTechniqueStateRepository.registeredTechniqueName(player, 2, 6));
        assertEquals(8, RegisteredTechniqueStateRepository.registeredTechnique(player, 2, 6));
        // Moving into an empty slot empties the source; an empty source or the same slot changes nothing.
        assertTrue(RegisteredCursedTechniqueSlots.moveOrSwap(player, 3, 7));
        // After the move, dogs has left slot 3 for slot 7, which is why moving from 3 again is
        // refused just below.
        assertFalse(RegisteredTechniqueStateRepository.hasRegisteredTechnique(player, 3, 6));
        assertFalse(RegisteredCursedTechniqueSlots.moveOrSwap(player, 3, 7));
        assertFalse(RegisteredCursedTechniqueSlots.moveOrSwap(player, 7, 7));

        // Clearing returns true here because slot 7 holds dogs.
        assertTrue(RegisteredCursedTechniqueSlots.clear(player, 7));
        assertFalse(RegisteredTechniqueStateRepository.hasRegisteredTechnique(player, 7, 6));
        // Slots belong to the technique: another technique sees none of them.
        technique(9);
        // Technique 6 still has nue in slot 2, but technique 9 reads that slot as empty.
        assertFalse(RegisteredTechniqueStateRepository.hasRegisteredTechnique(player, 2, 9));
        technique(0);
        // With no active technique, an assignment that worked for technique 6 is refused.
        assertFalse(RegisteredCursedTechniqueSlots.assign(player, 1, 5, dogs));
    }

    @Test
    void previewCostAppliesStarRageSixEyesSukunaAndFreeBasicAttacks() {
        // Pure rule: free wins; Sukuna halves; Six Eyes divides by 2 + amplifier; negative bases count as 0.
        assertEquals(0.0, TechniquePreviewCostService.resolveTechniqueCost(100, false, false, -1, true, true, 0, 0, 0, true, false));
        // 100 halved to 50; the free flag (ninth argument) is false here, so the halving takes
        // effect.
        assertEquals(50.0, TechniquePreviewCostService.resolveTechniqueCost(100, false, false, -1, true, false, -1, 0, 0, false, false));
        // 100 divided by 2 + 2 gives 25.
        assertEquals(25.0, TechniquePreviewCostService.resolveTechniqueCost(100, false, false, -1, false, true, 2, 0, 0, false, false));
        assertEquals(0.0, TechniquePreviewCostService.resolveTechniqueCost(-5, false, false, -1, false, false, -1, 0, 0, false, false));
        // The same base gives 150 when the third argument is true and 100 when it is false, each
        // time with 1 as the fourth argument.
        assertEquals(150.0, TechniquePreviewCostService.resolveRawTechniqueCost(100, false, true, 1, false));
        assertEquals(100.0, TechniquePreviewCostService.resolveRawTechniqueCost(100, false, false, 1, false));

        // Through the player: Star Rage raises a physical technique, Six Eyes lowers every one.
        technique(9);
        state.PhysicalAttack = true;
        state.PassiveTechnique = true;
        state.commit();
        // PhysicalAttack is set, but with no effect active the displayed cost equals the base of
        // 100.
        assertEquals(100.0, TechniquePreviewCostService.resolveDisplayedCost(player, state, 100, 5), 1e-9);
        player.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.STAR_RAGE), 200, 0));
        // Star Rage at amplifier 0 raises a physical technique from 100 to 125.
        assertEquals(125.0, TechniquePreviewCostService.resolveDisplayedCost(player, state, 100, 5), 1e-9);
        player.m_7292_(new MobEffectInstance(JjcEffects.get(JjcEffect.SIX_EYES), 200, 0));
        // Six Eyes at amplifier 0 then divides by 2 + 0: 125 / 2 = 62.5, so the Star Rage raise
        // applies before the Six Eyes division.
        assertEquals(62.5, TechniquePreviewCostService.resolveDisplayedCost(player, state, 100, 5), 1e-9);
        // A basic physical attack (select 0-2) is free only when asked for.
        assertEquals(0.0, TechniquePreviewCostService.resolveDisplayedCost(player, state, 100, 2, true));
        assertEquals(62.5, TechniquePreviewCostService.resolveDisplayedCost(player, state, 100, 3, true), 1e-9);
        // Both effects are taken off so the shared player does not carry them into another test.
        player.m_21195_(JjcEffects.get(JjcEffect.STAR_RAGE));
        player.m_21195_(JjcEffects.get(JjcEffect.SIX_EYES));
    }

    @Test
    void theStartGateOnlyEverTurnsAnAllowedStartIntoADeniedOne() {
        technique(6);
        state.PlayerSelectCurseTechnique = 5;
        state.commit();
        // Each rule is fed an earlier verdict: a false verdict stays false, and a true one stays
        // true for a null player and for this player with selection 5.
        assertFalse(TechniqueStartGate.applyTechniqueAvailabilityRule(player, false));
        assertTrue(TechniqueStartGate.applyTechniqueAvailabilityRule(null, true));
        assertTrue(TechniqueStartGate.applyTechniqueAvailabilityRule(player, true));
        assertFalse(TechniqueStartGate.applyDomainTypeBindingRule(player, false));
        assertTrue(TechniqueStartGate.applyDomainTypeBindingRule(player, true));

        // A simple domain lasts as long as JJC says for non-players and for a player without efficiency progress.
        assertEquals(100, TechniqueStartGate.resolveSimpleDomainDurationForPlayer(null, 100));
        assertEquals(100, TechniqueStartGate.resolveSimpleDomainDurationForPlayer(player, 100));
        // A duration of 0 stays 0 rather than being raised to some minimum.
        assertEquals(0, TechniqueStartGate.resolveSimpleDomainDurationForPlayer(player, 0));
    }
}
