/*
 * Converts the select override that MainSkillSelectOverride resolves for a main-skill key press
 * into this package's own Action and Result types, carrying the select value across unchanged.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.activation.MainSkillSelectOverride;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class KeyUseMainSkillOnKeyPressedProcedureAdapter {
    private KeyUseMainSkillOnKeyPressedProcedureAdapter() {
    }

    public static Result resolveSelectOverride(LevelAccessor world, Entity entity, double currentCt, double currentSelect) {
        MainSkillSelectOverride.Result result =
                MainSkillSelectOverride.resolve(world, entity, currentCt, currentSelect);
        // The action is matched by constant name, so the source type's constants must be named
        // NONE, APPLY or CANCEL; any other name makes valueOf throw IllegalArgumentException.
        return new Result(Action.valueOf(result.type().name()), result.select());
    }

    public enum Action { NONE, APPLY, CANCEL }

    public record Result(Action action, double select) {
    }
}
