/*
 * Lets a player pick Gojo's teleport slot only once the teleport spell advancement has been
 * awarded.
 */
package com.miravio.jja.jujutsu.ct.character.gojo;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Selection gate for Gojo's teleport (technique 2, slot 16). */
public final class GojoTechniqueSelectionService {
    private GojoTechniqueSelectionService() {
    }

    /**
     * Non-players always fail.
     */
    public static boolean canSelectTeleport(@Nullable Entity entity) {
        return GojoTeleportProgression.hasTeleportSpell(entity);
    }
}
