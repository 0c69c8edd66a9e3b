/*
 * Lets OkkotsuCopiedTechniqueRules pick which held stack a player's tick uses, returning its
 * choice in place of the stack first passed in.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.character.okkotsu.OkkotsuCopiedTechniqueRules;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class PlayerTickSecondTechniqueProcedureAdapter {
    private PlayerTickSecondTechniqueProcedureAdapter() {
    }

    public static ItemStack resolveHeldMegaphoneAwareStack(Entity entity, ItemStack vanillaStack) {
        return OkkotsuCopiedTechniqueRules.resolveHeldTechniqueStack(entity, vanillaStack);
    }

}
