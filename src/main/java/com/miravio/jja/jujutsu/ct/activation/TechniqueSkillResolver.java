package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Resolves skill ids (technique * 100 + select). The current skill is the running "skill" value;
 * the selected skill is what a player would start next, or the running skill for other entities.
 */
public final class TechniqueSkillResolver {
    private TechniqueSkillResolver() {
    }

    public static int resolveCurrentSkillId(@Nullable Entity entity) {
        return JjcTechniqueState.currentSkillId(entity);
    }

    public static int resolveSelectedSkillId(@Nullable Entity entity) {
        if (entity == null) {
            return 0;
        }
        JjcPlayerState state = JjcPlayerStates.find(entity);
        if (state == null) {
            return resolveCurrentSkillId(entity);
        }
        int curseTechniqueId = JjcPlayerStates.activeTechniqueId(state);
        int selectedTechnique = (int) Math.round(state.PlayerSelectCurseTechnique);
        // Nothing selected, or no technique at all, gives 0.
        if (curseTechniqueId <= 0 && selectedTechnique <= 0) {
            return 0;
        }
        return OkkotsuRegisteredCopiedTechniqueService.resolveSelectedSkillId(entity, curseTechniqueId, selectedTechnique);
    }

    public static int resolveCopiedSkillId(@Nullable ItemStack stack) {
        return JjcTechniqueState.copiedSkillId(stack);
    }

    public static boolean hasTechnique(@Nullable Entity entity, int curseTechniqueId) {
        return JjcPlayerStates.hasTechnique(entity, curseTechniqueId);
    }
}
