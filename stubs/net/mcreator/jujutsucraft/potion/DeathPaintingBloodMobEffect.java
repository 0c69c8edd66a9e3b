// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.potion.DeathPaintingBloodMobEffect: only the members this mod calls.
package net.mcreator.jujutsucraft.potion;

import net.mcreator.jujutsucraft.procedures.DeathPaintingBloodEffectExpiresProcedure;
import net.mcreator.jujutsucraft.procedures.DeathPaintingBloodEffectStartedappliedProcedure;
import net.mcreator.jujutsucraft.procedures.DeathPaintingBloodOnEffectActiveTickProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;

public class DeathPaintingBloodMobEffect extends MobEffect {
    public DeathPaintingBloodMobEffect() {
        super(MobEffectCategory.HARMFUL, 0);
    }

    public void m_6742_(LivingEntity entity, int amplifier) {
        DeathPaintingBloodOnEffectActiveTickProcedure.execute(entity.m_9236_(), entity);
    }

    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        DeathPaintingBloodEffectStartedappliedProcedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(),
                entity.m_20189_(), entity, amplifier);
    }

    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        DeathPaintingBloodEffectExpiresProcedure.execute(entity, amplifier);
    }
}
