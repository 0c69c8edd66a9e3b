/*
 * Registers client dimension effects under jja:shadow when the dimension special effects
 * registration event fires. The sky type is NONE and the cloud height is Float.NaN. The fog colour
 * hook ignores its inputs and always returns the same fixed vector. The per-position fog check
 * answers true for every x and y.
 */
package com.miravio.jja.jujutsu.ct.character.megumi.client;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ShadowDimensionEffects {

    private ShadowDimensionEffects() {
    }

    @SubscribeEvent
    public static void register(RegisterDimensionSpecialEffectsEvent event) {
        event.register(
                ResourceLocation.fromNamespaceAndPath("jja", "shadow"),
                new DimensionSpecialEffects(
                        Float.NaN,
                        true,
                        DimensionSpecialEffects.SkyType.NONE,
                        false,
                        false) {
                    @Override
                    public Vec3 m_5927_(Vec3 color, float sunHeight) {
                        return Vec3.f_82478_;
                    }

                    @Override
                    public boolean m_5781_(int x, int y) {
                        return true;
                    }
                });
    }
}
