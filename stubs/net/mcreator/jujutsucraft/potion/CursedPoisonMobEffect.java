// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.potion.CursedPoisonMobEffect: only the members this mod calls.
package net.mcreator.jujutsucraft.potion;

import net.mcreator.jujutsucraft.procedures.CursedPoisonOnEffectActiveTickProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class CursedPoisonMobEffect extends MobEffect {
    public CursedPoisonMobEffect() {
        super(MobEffectCategory.HARMFUL, 0);
    }

    public void m_6742_(LivingEntity entity, int amplifier) {
        CursedPoisonOnEffectActiveTickProcedure.execute(entity.m_9236_(), entity);
    }

    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
