package com.miravio.jja.jujutsu.ct.character.megumi;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Selection gate for the shadow technique (technique 6, slot 16). */
public final class MegumiShadowTechniqueSelectionService {
    private MegumiShadowTechniqueSelectionService() {
    }

    /** Only server players holding the shadow advancement qualify. */
    public static boolean hasShadowUnlock(@Nullable Entity entity) {
        return MegumiShadowProgressionService.hasShadowUnlock(entity);
    }
}
