/*
 * Resolves the current and maximum summon count to show beside a registration entry, trying
 * technique-specific lookups in a fixed order. The Dhruv display service is asked first and wins
 * whenever it answers. For curse technique 43, select ids 5 and 6 read live counts from
 * RozetsuSummonControl, while snatched canonical names read them from RozetsuSnatchSelection. Any
 * other case returns null, which means no count suffix.
 */
package com.miravio.jja.jujutsu.ct.registration;

import com.miravio.jja.jujutsu.ct.character.dhruv.DhruvTechniqueRegistrationDisplayService;
import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuSnatchSelection;
import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuSummonControl;
import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuSummonCount;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/** Maps technique-specific live summon state into the shared registration summon-count UI format. */
final class TechniqueRegistrationSummonCountQuery {
    private static final int ROZETSU_CURSE_TECHNIQUE_ID = 43;
    private static final int ROZETSU_SELECT_NORMAL = 5;
    private static final int ROZETSU_SELECT_VESSEL = 6;

    private TechniqueRegistrationSummonCountQuery() {
    }

    public static @Nullable SummonCountSuffix resolveSummonCountSuffix(
            ServerPlayer player,
            int curseTechniqueId,
            int selectTechniqueId,
            @Nullable String canonicalName) {
        // The Dhruv lookup runs before the player null check, so it is handed the player even when
        // that player is null.
        DhruvTechniqueRegistrationDisplayService.SummonCount dhruvCount =
                DhruvTechniqueRegistrationDisplayService.resolveSummonCount(player, curseTechniqueId, selectTechniqueId);
        if (dhruvCount != null) {
            return new SummonCountSuffix(dhruvCount.currentCount(), dhruvCount.maxCount());
        }
        // Every later branch reads state from the player, so with no player there is nothing
        // further to resolve.
        if (player == null) {
            return null;
        }
        // The select-id check comes before the name check, so select 5 or 6 always uses the
        // summon-control count even if its name would also count as snatched.
        if (curseTechniqueId == ROZETSU_CURSE_TECHNIQUE_ID && isRozetsuSummonSelect(selectTechniqueId)) {
            RozetsuSummonCount count = RozetsuSummonControl.resolveDisplaySummonCount(player, selectTechniqueId);
            return new SummonCountSuffix(count.currentCount(), count.maxCount());
        }
        if (curseTechniqueId == ROZETSU_CURSE_TECHNIQUE_ID
                && RozetsuSnatchSelection.isSnatchedCanonicalName(canonicalName)) {
            RozetsuSummonCount count = RozetsuSnatchSelection.resolveSnatchedSummonCount(player, canonicalName);
            // A snatched name whose count cannot be resolved gives no suffix, not a zero count.
            return count == null ? null : new SummonCountSuffix(count.currentCount(), count.maxCount());
        }
        return null;
    }

    private static boolean isRozetsuSummonSelect(int selectTechniqueId) {
        return selectTechniqueId == ROZETSU_SELECT_NORMAL || selectTechniqueId == ROZETSU_SELECT_VESSEL;
    }

    public record SummonCountSuffix(int currentCount, int maxCount) {
    }
}
