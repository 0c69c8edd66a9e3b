/*
 * Sets a Mahoraga user's base scale from its wheel's living-target adaptation progress, both when
 * it joins a level and when applyStageScale is called. The entity is flagged so that its death
 * resets the scale only for entities this class resized.
 */
package com.miravio.jja.jujutsu.ct.character.mahoraga;

import com.miravio.jja.jujutsu.ct.jjc.character.mahoraga.MahoragaIdentity;
import com.miravio.jja.player.mobility.scale.EntityScales;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Mahoraga grows as it adapts to living targets: each stage of "toLiving" adds a tenth to its base
 * scale (full adaptation gives 2.0). Only scales this class set are reset again.
 */
public final class MahoragaPehkuiScaleEvents {
    private static final String STAGE_KEY = "toLiving";
    private static final double FULL_PROGRESS = 1000.0D;
    private static final float MAX_EXTRA_SCALE = 1.0F;

    private MahoragaPehkuiScaleEvents() {
    }

    /**
     * Does nothing when the scale library is unavailable or the entity is not a Mahoraga user; a
     * missing toLiving value reads as 0 and sets scale 1.0.
     */
    public static void applyStageScale(@Nullable Entity entity, @Nullable CompoundTag adaptationTag) {
        if (entity == null || adaptationTag == null || !EntityScales.isAvailable() || !MahoragaIdentity.isMahoragaUser(entity)) {
            return;
        }
        float scale = resolveStageScale(adaptationTag.m_128459_(STAGE_KEY));
        EntityScales.setBase(entity, scale);
        EntityPersistentData.set(entity, MahoragaEntityData.PEHKUI_SCALE_CONTROLLED, true);
    }

    static float resolveStageScale(double progress) {
        // For example, 350 gives 3 stages and scale 1.3; 1500 is clamped to 1000, giving 2.0;
        // negative progress gives 1.0.
        double clamped = Math.max(0.0D, Math.min(FULL_PROGRESS, progress));
        // Progress is counted in whole stages of 100.
        double stages = Math.floor(clamped / 100.0D);
        return 1.0F + (float) (stages / 10.0D) * MAX_EXTRA_SCALE;
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        // Only wheel wearers on the server are scaled on joining; a wheel without a tag leaves the
        // scale as it was.
        if (event.getLevel().m_5776_() || !MahoragaWheelEquipment.hasWheel(entity)) {
            return;
        }
        CompoundTag tag = MahoragaWheelEquipment.view(entity).m_41783_();
        if (tag != null) {
            applyStageScale(entity, tag);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        Entity entity = event.getEntity();
        // Entities without the flag keep their scale on death, since it was not set here.
        if (entity.m_9236_().m_5776_() || !Boolean.TRUE.equals(EntityPersistentData.get(entity, MahoragaEntityData.PEHKUI_SCALE_CONTROLLED))) {
            return;
        }
        EntityScales.resetBase(entity);
        EntityPersistentData.clear(entity, MahoragaEntityData.PEHKUI_SCALE_CONTROLLED);
    }
}
