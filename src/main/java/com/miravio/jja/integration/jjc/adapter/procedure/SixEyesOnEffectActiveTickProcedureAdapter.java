/*
 * Holds per-thread context during a six-eyes tick, so that later calls in the same tick can remap
 * particle commands and rewrite overlay data lines for the entity being looked at.
 * beginVisibleCEParticleContext resets all three slots and records the viewer.
 * markVisibleCEParticleEntity and markSixEyesOverlayTarget fill the other two slots, and
 * remapVisibleCEParticleCommand and resolveSixEyesDataLine read them. The values live in
 * ThreadLocals, so only calls on the same thread see them, and they stay set until cleared.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.CEParticleRemapService;
import com.miravio.jja.jujutsu.trait.sixeyes.SixEyesOverlayService;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SixEyesOnEffectActiveTickProcedureAdapter
{
    /**
     * Set by beginVisibleCEParticleContext. markSixEyesOverlayTarget syncs the health display only
     * when this viewer is a ServerPlayer.
     */
    private static final ThreadLocal<Entity> VISIBLE_CURSE_POWER_VIEWER_ENTITY = new ThreadLocal<>();
    /**
     * The entity that remapVisibleCEParticleCommand hands to the remap service. It is null when
     * unset.
     */
    private static final ThreadLocal<Entity> VISIBLE_CURSE_POWER_PARTICLE_ENTITY = new ThreadLocal<>();
    /**
     * The living target read by resolveSixEyesDataLine. While none is set, data lines pass through
     * unchanged.
     */
    private static final ThreadLocal<LivingEntity> SIX_EYES_OVERLAY_TARGET = new ThreadLocal<>();

    private SixEyesOnEffectActiveTickProcedureAdapter()
    {
    }

    public static void clearVisibleCEParticleContext()
    {
        VISIBLE_CURSE_POWER_VIEWER_ENTITY.remove();
        VISIBLE_CURSE_POWER_PARTICLE_ENTITY.remove();
        SIX_EYES_OVERLAY_TARGET.remove();
    }

    public static void beginVisibleCEParticleContext(@Nullable final Entity viewer)
    {
        clearVisibleCEParticleContext();

        if (viewer != null)
        {
            VISIBLE_CURSE_POWER_VIEWER_ENTITY.set(viewer);
        }
    }

    public static void markVisibleCEParticleEntity(@Nullable final Entity visibleEntity)
    {
        // A null entity empties the viewer and overlay-target slots as well, not only this one.
        if (visibleEntity == null)
        {
            clearVisibleCEParticleContext();
            return;
        }

        VISIBLE_CURSE_POWER_PARTICLE_ENTITY.set(visibleEntity);
    }

    @Nullable
    public static String remapVisibleCEParticleCommand(@Nullable final String command)
    {
        return CEParticleRemapService.remapSixEyesVisibleCEParticleCommand(VISIBLE_CURSE_POWER_PARTICLE_ENTITY.get(), command);
    }

    public static void markSixEyesOverlayTarget(@Nullable final Entity target)
    {
        // Null and non-living targets are ignored and leave any earlier target in place.
        if (target instanceof LivingEntity livingTarget)
        {
            SIX_EYES_OVERLAY_TARGET.set(livingTarget);
            final Entity viewer = VISIBLE_CURSE_POWER_VIEWER_ENTITY.get();
            if (viewer instanceof ServerPlayer serverPlayer)
            {
                SixEyesOverlayService.syncBodyHealthDisplayState(serverPlayer, livingTarget);
            }
        }
    }

    public static String resolveSixEyesDataLine(final CompoundTag data,
                                                final String key,
                                                final String original)
    {
        // Keys without the DataSixEyes prefix, and empty lines, are returned as given.
        if (!key.startsWith("DataSixEyes") || original.isEmpty())
        {
            return original;
        }

        final LivingEntity target = SIX_EYES_OVERLAY_TARGET.get();
        if (target == null)
        {
            return original;
        }

        if (original.startsWith("§k"))
        {
            final Component current = Component.Serializer.m_130701_(data.m_128461_(key));
            return current == null ? original : Component.Serializer.m_130703_(current.m_6881_().m_130940_(ChatFormatting.OBFUSCATED));
        }

        // Only DataSixEyes4 has this case. Other keys whose line starts with §c fall through to
        // the overlay service.
        if ("DataSixEyes4".equals(key) && original.startsWith("§c"))
        {
            final Component current = Component.Serializer.m_130701_(data.m_128461_(key));
            return current == null ? original : Component.Serializer.m_130703_(current.m_6881_().m_130940_(ChatFormatting.RED));
        }

        // All remaining DataSixEyes lines are rebuilt from the current target rather than from the
        // stored text.
        return SixEyesOverlayService.serializeDataLine(target, key);
    }
}
