/*
 * Reroutes the skip decision that JJC's technique test returns through JJA's selection rules,
 * feeding them the entity's stored technique fields and two live conditions.
 */
package com.miravio.jja.mixin.jjc;

import com.miravio.jja.integration.jjc.adapter.ChangeTechniqueTestProcedureAdapter;
import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ChangeTechniqueTestProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ChangeTechniqueTestProcedure.class, remap = false)
public abstract class ChangeTechniqueTestProcedureMixin {

    /**
     * The skip JJC decides for the selected technique goes through JJA's selection rules (hidden,
     * addon and character rules), with the entity's Jackpot and domain expansion as they stand.
     */
    @ModifyReturnValue(method = "execute", at = @At("RETURN"), remap = false, require = 1)
    private static boolean jja$applySelectionRules(boolean originalSkip, @Local(argsOnly = true) Entity entity) {
        // vars is dereferenced with no null check, so findOrDefault has to return an object for
        // every entity passed to execute.
        JujutsucraftModVariables.PlayerVariables vars = JjcPlayerVariablesAdapter.findOrDefault(entity);
        // A non-living entity yields null here, which makes both the Jackpot flag and the
        // domain-expansion flag false; the && short-circuit keeps hasJackpot and m_21023_ from
        // being called on null.
        LivingEntity living = entity instanceof LivingEntity livingEntity ? livingEntity : null;
        return ChangeTechniqueTestProcedureAdapter.applySelectionRules(
                entity,
                vars.PlayerCurseTechnique,
                vars.PlayerSelectCurseTechnique,
                originalSkip,
                living != null && ChangeTechniqueTestProcedureAdapter.hasJackpot(living),
                living != null && living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()));
    }
}
