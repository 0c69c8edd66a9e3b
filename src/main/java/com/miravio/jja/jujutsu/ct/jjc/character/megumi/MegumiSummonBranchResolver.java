package com.miravio.jja.jujutsu.ct.jjc.character.megumi;

import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Tells tamed Ten Shadows shikigami from untamed ones. Shikigami index n is select n + 4 of
 * technique 6 (Nue, index 4, is skill 608) and is stored as "TenShadowsTechnique" + n; a tamed
 * shikigami has that state or the matching JJC advancement.
 */
public final class MegumiSummonBranchResolver {
    private static final int MEGUMI_CURSE_TECHNIQUE_ID = 6;
    private static final int SELECT_OFFSET = 4;

    private MegumiSummonBranchResolver() {
    }

    public static boolean isTamedState(double storedValue) {
        return storedValue >= 1.0D;
    }

    public static boolean isTamed(@Nullable Entity caster, int shikigamiIndex) {
        String advancementPath = advancementPath(shikigamiIndex);
        if (caster == null || advancementPath == null) {
            return false;
        }
        if (isTamedState(caster.getPersistentData().m_128459_("TenShadowsTechnique" + shikigamiIndex))) {
            return true;
        }
        return caster instanceof ServerPlayer player
                && PlayerAdvancementService.has(player, ResourceLocation.fromNamespaceAndPath("jujutsucraft", advancementPath));
    }

    /**
     * True only for a Ten Shadows shikigami skill whose shikigami is not tamed yet.
     */
    public static boolean isUntamedSkill(@Nullable Entity caster, int skillId) {
        if (caster == null || Math.floorDiv(skillId, 100) != MEGUMI_CURSE_TECHNIQUE_ID) {
            return false;
        }
        int shikigamiIndex = Math.floorMod(skillId, 100) - SELECT_OFFSET;
        return advancementPath(shikigamiIndex) != null && !isTamed(caster, shikigamiIndex);
    }

    public static boolean isUntamedSelection(@Nullable Entity caster, int activeCtId, int selectedTechnique,
            @Nullable String currentTechniqueName) {
        return activeCtId == MEGUMI_CURSE_TECHNIQUE_ID
                && isUntamedSkill(caster, MEGUMI_CURSE_TECHNIQUE_ID * 100 + selectedTechnique);
    }

    @Nullable
    private static String advancementPath(int shikigamiIndex) {
        return switch (shikigamiIndex) {
            case 4 -> "skill_nue";
            case 5 -> "skill_great_serpent";
            case 6 -> "skill_toad";
            case 7 -> "skill_max_elephant";
            case 8 -> "skill_rabbit_escape";
            case 9 -> "skill_round_deer";
            case 10 -> "skill_piercing_ox";
            case 11 -> "skill_tiger_funeral";
            case 14 -> "skill_mahoraga";
            default -> null;
        };
    }
}
