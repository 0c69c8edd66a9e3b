package com.miravio.jja.jujutsu.barrier.de;

import java.util.Objects;
import java.util.function.ToIntFunction;

import net.minecraft.world.entity.Entity;

/**
 * Small host SPI used to ask the shared technique store which technique an entity currently selected.
 */
public final class DomainTechniqueSelection {
    /**
     * Until install is called, every entity reports skill id 0.
     */
    private static ToIntFunction<Entity> selectedSkillId = entity -> 0;

    private DomainTechniqueSelection() {}

    /** Installs the host-owned selected-technique query. */
    public static void install(ToIntFunction<Entity> value) {
        // A null query is rejected immediately.
        selectedSkillId = Objects.requireNonNull(value, "value");
    }

    static int resolveSelectedSkillId(Entity entity) {
        // A null entity reports 0 without calling the installed query.
        return entity == null ? 0 : selectedSkillId.applyAsInt(entity);
    }
}
