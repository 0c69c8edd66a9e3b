/*
 * On technique key release, ends the Gojo teleport key, the Mahito transfiguration channel and the
 * Megumi shadow technique for the entity, then clears its pressed technique slot.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.gojo.GojoTeleportProgression;
import com.miravio.jja.jujutsu.ct.character.mahito.MahitoTransfigurationChannel;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowLifecycle;
import com.miravio.jja.jujutsu.ct.slots.RegisteredTechniqueInput;

import net.minecraft.world.entity.Entity;

public final class KeyStartTechniqueOnKeyReleasedProcedureAdapter {

    private KeyStartTechniqueOnKeyReleasedProcedureAdapter() {
    }

    public static void clearPressedSlot(Entity entity) {
        // A null entity skips all four calls.
        if (entity != null) {
            GojoTeleportProgression.onTeleportKeyReleased(entity);
            MahitoTransfigurationChannel.release(entity);
            MegumiShadowLifecycle.releaseShadowTechnique(entity);
            // The pressed slot is cleared only after the three character releases have run.
            RegisteredTechniqueInput.clearPressedSlot(entity);
        }
    }
}
