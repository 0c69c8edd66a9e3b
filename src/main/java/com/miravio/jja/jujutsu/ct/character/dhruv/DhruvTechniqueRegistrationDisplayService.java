/*
 * Builds the current and maximum summon counts shown beside Dhruv's mouse and pterosaur slots. It
 * reuses DhruvSummonService's search and caps, so the display matches what the summon handlers
 * enforce.
 */
package com.miravio.jja.jujutsu.ct.character.dhruv;

import com.miravio.jja.world.jjc.entity.JjcEntityKind;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/** Live summon counts shown next to Dhruv's registered summon techniques. */
public final class DhruvTechniqueRegistrationDisplayService {
    private DhruvTechniqueRegistrationDisplayService() {
    }

    /** Null for anything but Dhruv's two summon selections, or without a player. */
    @Nullable
    public static SummonCount resolveSummonCount(@Nullable ServerPlayer player, int curseTechniqueId, int selectTechniqueId) {
        if (player == null || curseTechniqueId != DhruvSummonService.DHRUV_TECHNIQUE_ID) {
            return null;
        }
        // Each call runs a fresh world search around the player. With two owned pterosaurs in
        // range, the pterosaur slot gives SummonCount(2, 2). Shikigami beyond the search radius
        // are not counted.
        return switch (selectTechniqueId) {
            case DhruvSummonService.MOUSE_SELECT_ID -> new SummonCount(
                    DhruvSummonService.ownedShikigami(player, JjcEntityKind.ShikigamiHeterocephalusGlaberEntity).size(),
                    DhruvSummonService.MAX_MICE);
            case DhruvSummonService.PTEROSAUR_SELECT_ID -> new SummonCount(
                    DhruvSummonService.ownedShikigami(player, JjcEntityKind.ShikigamiPterosaurEntity).size(),
                    DhruvSummonService.MAX_PTEROSAURS);
            default -> null;
        };
    }

    public record SummonCount(int currentCount, int maxCount) {
    }
}
