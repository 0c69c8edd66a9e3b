/*
 * Keeps one enhancement preview per player UUID and rebuilds it from the player's stored toggle,
 * active technique and current selection. buildPreview is where every preview comes from, and it
 * returns null at the first failed step: toggle off, a non-positive id, an untamed selection, no
 * resolved summon or a count of zero, no base boost, or no enhancement. store puts a built preview
 * in the map and removes the entry on null, so toggle, onTechniqueDecide and
 * resolvePreviewForCurrentSelection leave the map matching their latest build. The displayed-cost
 * method builds a preview without storing it.
 */
package com.miravio.jja.jujutsu.ct.summon;

import com.miravio.jja.jujutsu.ct.jjc.character.megumi.MegumiSummonBranchResolver;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * The player's shikigami-enhancement toggle and the preview of what it does to the selected
 * summon technique: the enhanced Strength and the extra cost. A preview exists only while the
 * toggle is on and the selection summons something that can be enhanced.
 */
public final class SummonEnhancementSelectionService {
    /** Techniques with at least one enhanceable summon. */
    private static final Set<Integer> SUMMON_TECHNIQUE_IDS = Set.of(6, 8, 9, 18, 33, 35, 37, 40, 43);
    /**
     * Also one of SUMMON_TECHNIQUE_IDS; here it only picks the flat per-step cost formula in
     * buildPreview.
     */
    private static final int GETO_CT_ID = 18;
    private static final double GETO_COST_PER_BOOST = 5.0D;

    /**
     * Concurrent map keyed by the player's m_20148_ UUID, one preview per player at most.
     */
    private static final Map<UUID, Preview> PREVIEWS = new ConcurrentHashMap<>();

    private SummonEnhancementSelectionService() {
    }

    public record Preview(
            int curseTechniqueId,
            int selectTechniqueId,
            int skillId,
            Set<EntityType<?>> expectedEntityTypes,
            SummonEnhancementPolicyCatalog.TargetScope targetScope,
            SummonEnhancementPolicyCatalog.ActivationPolicy activationPolicy,
            int expectedCount,
            int baseBoost,
            int enhancedBoost,
            double costRatio,
            double additionalCost) {
    }

    public static boolean canToggleForActiveCt(ServerPlayer player) {
        // An active technique id of 0 is not in the set, so a player with no technique cannot
        // toggle.
        return SUMMON_TECHNIQUE_IDS.contains(JjcPlayerStates.activeTechniqueId(player));
    }

    /**
     * Flips the toggle and returns the new state. The preview follows the current selection.
     */
    public static boolean toggle(ServerPlayer player) {
        boolean enabled = !SummonControlStateRepository.enhancementEnabled(player);
        // The flag must be saved before rebuilding, because buildPreview reads it and returns null
        // while it is off.
        SummonControlStateRepository.setEnhancementEnabled(player, enabled);
        // Clearing first drops a preview from an earlier selection even when the toggle was just
        // turned on.
        clearPreview(player);
        if (enabled) {
            resolvePreviewForCurrentSelection(player);
        }
        return enabled;
    }

    public static void clearPreview(Entity player) {
        if (player != null) {
            PREVIEWS.remove(player.m_20148_());
        }
    }

    /**
     * A technique decision replaces the preview with one for the decided selection, or clears it.
     */
    public static void onTechniqueDecide(Entity entity, double resolvedCost, double ct, double selection, String techniqueName) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        // Ids are rounded, so 18.4 becomes 18; a null preview removes the stored one, so deciding
        // a non-summon technique clears the old preview.
        Preview preview = buildPreview(player, (int) Math.round(ct), (int) Math.round(selection), techniqueName, resolvedCost);
        store(player, preview);
    }

    @Nullable
    public static Preview resolvePreviewForCurrentSelection(ServerPlayer player) {
        JjcPlayerState state = JjcPlayerStates.find(player);
        if (player == null || state == null) {
            return null;
        }
        int ct = JjcPlayerStates.activeTechniqueId(state);
        int selection = (int) Math.round(state.PlayerSelectCurseTechnique);
        Preview stored = PREVIEWS.get(player.m_20148_());
        // The cached preview is reused only for the same technique and selection with the toggle
        // still on; the cost basis is not compared, so a new cost on the same selection keeps the
        // old preview.
        if (stored != null && stored.curseTechniqueId() == ct && stored.selectTechniqueId() == selection
                && SummonControlStateRepository.enhancementEnabled(player)) {
            return stored;
        }
        // Rebuilt from the state's own selected name and cost, then cached or removed.
        Preview preview = buildPreview(player, ct, selection, state.PlayerSelectCurseTechniqueName, state.PlayerSelectCurseTechniqueCostOrgin);
        store(player, preview);
        return preview;
    }

    /**
     * Adds the enhancement to an already displayed cost. Without a preview for this selection the
     * cost is returned unchanged.
     */
    public static double resolveDisplayedTechniqueCostFromDisplayedBase(
            ServerPlayer player, double displayedBase, int activeCtId, int selectedTechnique, String currentTechniqueName) {
        if (player == null || !SummonControlStateRepository.enhancementEnabled(player)) {
            return displayedBase;
        }
        // Built on the displayed base and never stored, so the cached preview is left unchanged.
        Preview preview = buildPreview(player, activeCtId, selectedTechnique, currentTechniqueName, displayedBase);
        return preview == null ? displayedBase : displayedBase + preview.additionalCost();
    }

    @Nullable
    private static Preview buildPreview(ServerPlayer player, int ct, int selection, String techniqueName, double baseCost) {
        if (player == null || ct <= 0 || selection <= 0 || !SummonControlStateRepository.enhancementEnabled(player)
                || MegumiSummonBranchResolver.isUntamedSelection(player, ct, selection, techniqueName)) {
            return null;
        }
        SummonEnhancementPolicyCatalog.ResolvedSummon resolved = SummonEnhancementPolicyCatalog.resolve(player, ct, selection, techniqueName);
        // A resolved summon that spawns nothing has nothing to enhance.
        if (resolved == null || resolved.expectedCount() <= 0) {
            return null;
        }
        OptionalInt baseBoost = SummonEnhancementPolicyCatalog.resolvePreviewBaseBoost(player, resolved);
        if (baseBoost.isEmpty()) {
            return null;
        }
        SummonEnhancementRuntime.EnhancementComputation enhancement =
                SummonEnhancementRuntime.resolveEnhancement(player, baseBoost.getAsInt());
        if (enhancement == null) {
            return null;
        }
        // Geto pays five per Strength step over the stored spirit; other summons cost in
        // proportion to the Strength level gained.
        double additionalCost = ct == GETO_CT_ID
                ? Math.max(Math.max(enhancement.enhancedBoost() * GETO_COST_PER_BOOST, GETO_COST_PER_BOOST)
                        - Math.max(enhancement.baseBoost() * GETO_COST_PER_BOOST, GETO_COST_PER_BOOST), 0.0D)
                : Math.max(baseCost, 0.0D) * (enhancement.ratio() - 1.0D);
        // Worked costs: for Geto, a boost raised from 1 to 3 adds max(15,5) − max(5,5) = 10, and
        // boosts of 0 and 1 both count as 5; for other summons, a base cost of 40 at ratio 1.5
        // adds 20, and a negative base cost adds 0.
        return new Preview(
                ct,
                selection,
                resolved.skillId(),
                resolved.expectedEntityTypes(),
                resolved.targetScope(),
                resolved.activationPolicy(),
                resolved.expectedCount(),
                enhancement.baseBoost(),
                enhancement.enhancedBoost(),
                enhancement.ratio(),
                additionalCost);
    }

    private static void store(ServerPlayer player, @Nullable Preview preview) {
        // Null means no preview applies, so the stale entry for this player is dropped.
        if (preview == null) {
            PREVIEWS.remove(player.m_20148_());
        } else {
            PREVIEWS.put(player.m_20148_(), preview);
        }
    }
}
