package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.integration.jjc.player.JjcPlayerVariablesAdapter;
import com.miravio.jja.jujutsu.ct.effect.JjaMobEffects;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * JJA Red Flowing Scale adapter.
 *
 * <p>Applies the effect's ticking boons (amplifier scaling from Strength, brief
 * Speed and Jump Boost, Night Vision) to eligible entities and resolves the
 * technique id used for fast physical attacks while the effect is active.
 */
public final class RedFlowingScaleAdapter {

    /** Entity type tag for death painting creatures. */
    private static final TagKey<EntityType<?>> DEATH_PAINTING = TagKey.m_203882_(Registries.f_256939_, ResourceLocation.fromNamespaceAndPath("jujutsucraft", "death_painting"));

    private RedFlowingScaleAdapter() {
    }

    /**
     * nativeEffect is ignored, so callers always get the JJA Red Flowing Scale effect.
     */
    public static MobEffect effect(MobEffect nativeEffect) {
        return JjaMobEffects.RED_FLOWING_SCALE.get();
    }

    /**
     * Returns early for null entities, for levels with f_46443_ set, and for ineligible entities.
     * The two boons below last only 2 ticks, so they hold only while this keeps running each tick.
     */
    public static void applyActiveTick(LivingEntity entity) {
        if (entity == null || entity.m_9236_().f_46443_ || !isEligible(entity)) {
            return;
        }
        refreshAmplifier(entity);
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 2, 2, false, false));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 2, 1, false, false));
        // This boon lasts 219 ticks at amplifier 0.
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 219, 0, false, false));
        // The scale is removed when UNSTABLE or DOMAIN_AMPLIFICATION is present. This happens
        // after this tick's boons were already granted.
        if (entity.m_21023_(JujutsucraftModMobEffects.UNSTABLE.get()) || entity.m_21023_(JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get())) {
            entity.m_21195_(JjaMobEffects.RED_FLOWING_SCALE.get());
        }
    }

    /**
     * While the effect is active and a physical attack has a selected slot between
     * 0 and 2, returns the player's current cursed technique id (second technique
     * if active) instead of the native one.
     */
    public static double resolveFastPhysicalTechniqueId(Entity entity, double nativeTechniqueId) {
        // Non-living entities, and living ones without the effect, keep the native id.
        if (!(entity instanceof LivingEntity living) || !living.m_21023_(JjaMobEffects.RED_FLOWING_SCALE.get())) {
            return nativeTechniqueId;
        }
        JujutsucraftModVariables.PlayerVariables vars = JjcPlayerVariablesAdapter.find(entity);
        // The slot must lie in 0 to 2 inclusive. Because it is a double, values like 1.5 also
        // pass.
        if (vars == null || !vars.PhysicalAttack || vars.PlayerSelectCurseTechnique < 0.0 || vars.PlayerSelectCurseTechnique > 2.0) {
            return nativeTechniqueId;
        }
        return vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique;
    }

    /** Raises the effect's amplifier to one above the current Strength amplifier. */
    private static void refreshAmplifier(LivingEntity entity) {
        MobEffectInstance current = entity.m_21124_(JjaMobEffects.RED_FLOWING_SCALE.get());
        if (current == null) {
            return;
        }
        MobEffectInstance strength = entity.m_21124_(MobEffects.f_19600_);
        // Example: Strength amplifier 1 gives a target of 2, and no Strength gives 1.
        int target = (strength == null ? 0 : strength.m_19564_()) + 1;
        // The amplifier is never lowered, and an equal or higher level is kept as is.
        if (current.m_19564_() >= target) {
            return;
        }
        // The effect is removed and re-added rather than changed in place. The new instance keeps
        // the old duration and the other three settings, and only the amplifier changes.
        entity.m_21195_(JjaMobEffects.RED_FLOWING_SCALE.get());
        entity.m_7292_(new MobEffectInstance(JjaMobEffects.RED_FLOWING_SCALE.get(), current.m_19557_(), target, current.m_19571_(), current.m_19572_(), current.m_19575_()));
    }

    /** Death painting entities, or players with technique 10 in either slot. */
    private static boolean isEligible(LivingEntity entity) {
        // The tag is checked first, so death painting entities qualify without being players.
        if (entity.m_6095_().m_204039_(DEATH_PAINTING)) {
            return true;
        }
        if (!(entity instanceof Player)) {
            return false;
        }
        JujutsucraftModVariables.PlayerVariables vars = JjcPlayerVariablesAdapter.findOrDefault(entity);
        // The ids are compared exactly with 10.0 in either slot.
        return vars.PlayerCurseTechnique == 10.0 || vars.PlayerCurseTechnique2 == 10.0;
    }
}
