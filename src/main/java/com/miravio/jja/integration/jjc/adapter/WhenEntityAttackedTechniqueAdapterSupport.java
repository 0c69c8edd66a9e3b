/*
 * Gives the entity-attacked handling a set of static checks, each delegating to one
 * character-specific service or rule class. Infinity protection is extended by Megumi's shadow
 * invulnerability. Mahito counter suppression, Mahoraga adaptation and identity, Mahoraga wheel
 * equipment reads, Uro ranged cancel and Megumi untamed summon attacks each get one method. No
 * state is held here; most arguments may be null, and handling of null is left to the target
 * classes.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaDamageObservation;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaWheelEquipment;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiShadowImmersionService;
import com.miravio.jja.jujutsu.ct.character.megumi.MegumiUntamedSummonService;
import com.miravio.jja.jujutsu.ct.character.uro.UroSpaceDistortionService;
import com.miravio.jja.jujutsu.ct.jjc.character.mahito.MahitoCounterRetaliationRules;
import com.miravio.jja.jujutsu.ct.jjc.character.mahoraga.MahoragaIdentity;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class WhenEntityAttackedTechniqueAdapterSupport {
    private WhenEntityAttackedTechniqueAdapterSupport() {
    }

    public static boolean resolveInfinityProtection(boolean originalInfinityProtection, @Nullable Entity sourceEntity) {
        // Short-circuits: when the original flag is already true, the shadow service is never
        // consulted. Otherwise its answer for sourceEntity decides the result.
        return originalInfinityProtection || MegumiShadowImmersionService.isShadowInvulnerable(sourceEntity);
    }

    public static boolean shouldSuppressMahitoCounter(
            @Nullable LevelAccessor world,
            @Nullable Entity defender,
            @Nullable Entity directAttacker,
            @Nullable Entity attackerOwner
    ) {
        // Defender, direct attacker and the attacker's owner are passed separately, so the rule
        // class can weigh projectiles or summons apart from whoever owns them.
        return MahitoCounterRetaliationRules.shouldSuppressCounter(world, defender, directAttacker, attackerOwner);
    }

    public static boolean hasGuardReadyMahoragaAdaptation(
            @Nullable Entity defender,
            @Nullable DamageSource sourceDamageType,
            @Nullable Entity directAttacker,
            @Nullable Entity attackerOwner
    ) {
        // The DamageSource goes along with both attacker roles, so the observation class can match
        // the adaptation against the specific damage.
        return MahoragaDamageObservation.hasGuardReadyAdaptationForDamage(defender, sourceDamageType, directAttacker, attackerOwner);
    }

    public static boolean isMahoragaUser(@Nullable Entity source) {
        return MahoragaIdentity.isMahoragaUser(source);
    }

    public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
        // The original stack is forwarded so MahoragaWheelEquipment can return it or substitute
        // another for this slot.
        return MahoragaWheelEquipment.resolveEquipmentRead(livingEntity, equipmentSlot, original);
    }

    public static boolean allowUroPassiveRangedCancel(boolean original, @Nullable Entity target) {
        // The caller's original decision is handed to the Uro service, which returns the final
        // value.
        return UroSpaceDistortionService.allowUroPassiveRangedCancel(original, target);
    }

    public static boolean isUntamedAttackAgainstPlayer(
            LevelAccessor world,
            @Nullable Entity sourceEntity,
            @Nullable Entity entity
    ) {
        // Unlike the other parameters, world is not marked @Nullable here.
        return MegumiUntamedSummonService.isUntamedAttackAgainstPlayer(world, sourceEntity, entity);
    }
}
