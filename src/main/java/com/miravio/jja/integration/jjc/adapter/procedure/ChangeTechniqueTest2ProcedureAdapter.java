/*
 * Replaces the main-hand stack that the technique-change test reads with the one
 * OkkotsuCopiedTechniqueRules.resolveHeldTechniqueStack resolves for the entity.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.character.okkotsu.OkkotsuCopiedTechniqueRules;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class ChangeTechniqueTest2ProcedureAdapter {
    private ChangeTechniqueTest2ProcedureAdapter() {}

    public static ItemStack resolveHeldMegaphoneAwareStack(Entity entity, ItemStack mainHandItem) {
        return OkkotsuCopiedTechniqueRules.resolveHeldTechniqueStack(entity, mainHandItem);
    }
}
