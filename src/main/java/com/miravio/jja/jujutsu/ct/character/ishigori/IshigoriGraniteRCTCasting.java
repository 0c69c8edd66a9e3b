/*
 * Adjusts the curse-energy cost of the granite selections when RCT output mode is on. resolveCost
 * is the single rule: for active technique 12 and selection 5, 6 or 7 in RCT mode, the cost is
 * quadrupled and then passed through the active RCT cost scaling; in every other case it is
 * unchanged. The activation and display paths both route through it, and
 * refreshSelectedDisplayedCost pushes the recomputed preview cost to a server player's synced
 * state. Skill ids (1205 to 1207) and selection numbers (5 to 7) are checked by separate
 * predicates.
 */
package com.miravio.jja.jujutsu.ct.character.ishigori;

import com.miravio.jja.jujutsu.ct.activation.cost.TechniquePreviewCostService;
import com.miravio.jja.jujutsu.rct.RCTCostRules;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class IshigoriGraniteRCTCasting {
    private IshigoriGraniteRCTCasting() {
    }

    /**
     * A source with no player state keeps the displayed cost; otherwise the active technique and
     * the rounded selected technique are read from that state.
     */
    public static double resolveActivationCost(Entity source, double displayedCost) {
        JjcPlayerState variables = JjcPlayerStates.find(source);
        return variables == null ? displayedCost : resolveCost(
                displayedCost,
                IshigoriGraniteRCTOutputRuntime.isRctOutputModeEnabled(source),
                JjcPlayerStates.activeTechniqueId(source),
                (int)Math.round(variables.PlayerSelectCurseTechnique)
        );
    }

    public static double resolveDisplayedCost(Entity source, double displayedCost) {
        return resolveActivationCost(source, displayedCost);
    }

    /**
     * This overload takes the technique id and selection from the caller rather than from the
     * stored player state; only the RCT mode flag comes from the source.
     */
    public static double resolveDisplayedCost(
            Entity source,
            double displayedCost,
            int activeTechniqueId,
            int selectedSkill
    ) {
        return resolveCost(
                displayedCost,
                IshigoriGraniteRCTOutputRuntime.isRctOutputModeEnabled(source),
                activeTechniqueId,
                selectedSkill
        );
    }

    /**
     * Runs only for server players whose active technique is 12 and whose selection is a granite
     * one. The preview cost is rebuilt from the stored origin cost, so the 4x factor is applied to
     * the unmodified value each time and never stacks on an earlier result.
     */
    public static void refreshSelectedDisplayedCost(Entity source) {
        if (!(source instanceof ServerPlayer player)) {
            return;
        }
        JjcPlayerState variables = JjcPlayerStates.find(player);
        if (variables == null || JjcPlayerStates.activeTechniqueId(player) != 12
                || !isGraniteSelection((int)Math.round(variables.PlayerSelectCurseTechnique))) {
            return;
        }
        int selectedSkill = (int)Math.round(variables.PlayerSelectCurseTechnique);
        double rawCost = TechniquePreviewCostService.resolveDisplayedCost(
                player, variables, variables.PlayerSelectCurseTechniqueCostOrgin, selectedSkill);
        double displayedCost = resolveDisplayedCost(player, rawCost, 12, selectedSkill);
        // State is written and synced only when the value has changed, which avoids a sync packet
        // on every refresh.
        if (variables.PlayerSelectCurseTechniqueCost != displayedCost) {
            variables.PlayerSelectCurseTechniqueCost = displayedCost;
            variables.syncPlayerVariables(player);
        }
    }

    static double resolveCost(
            double displayedCost,
            boolean rctOutputMode,
            int activeTechniqueId,
            int selectedSkill
    ) {
        // For example, a displayed cost of 100 under all three conditions becomes
        // scaleActiveRctCost(400).
        return rctOutputMode && activeTechniqueId == 12 && isGraniteSelection(selectedSkill)
                ? RCTCostRules.scaleActiveRctCost(displayedCost * 4.0)
                : displayedCost;
    }

    /**
     * This checks only technique 12 and a granite selection; it does not look at RCT output mode.
     */
    public static boolean canStartDespiteDomainAmplification(Entity source) {
        JjcPlayerState variables = JjcPlayerStates.find(source);
        return variables != null
                && JjcPlayerStates.activeTechniqueId(source) == 12
                && isGraniteSelection((int)Math.round(variables.PlayerSelectCurseTechnique));
    }

    public static boolean isGraniteSkill(int skill) {
        return skill == 1205 || skill == 1206 || skill == 1207;
    }

    public static boolean isGraniteSelection(int selection) {
        return selection == 5 || selection == 6 || selection == 7;
    }
}
