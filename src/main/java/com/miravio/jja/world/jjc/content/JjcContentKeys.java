/*
 * Declares a constant resource key for the jujutsucraft creative tab, built from the creative-tab
 * registry and the path jujutsu_craft; the class only holds constants.
 */
package com.miravio.jja.world.jjc.content;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;

/**
 * JJC content registry keys owned by JJA.
 */
public final class JjcContentKeys {
    /** JJC's normal creative tab. */
    public static final ResourceKey<CreativeModeTab> CREATIVE_TAB = ResourceKey.m_135785_(
            Registries.f_279569_,
            ResourceLocation.fromNamespaceAndPath("jujutsucraft", "jujutsu_craft")
    );

    /**
     * Private constructor so the class is never instantiated.
     */
    private JjcContentKeys() {
    }
}
