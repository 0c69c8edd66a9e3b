/*
 * Resolves technique item IDs by looking them up in Forge's item registry.
 */
package com.miravio.jja.integration.forge.inventory;

import com.miravio.jja.jujutsu.ct.inventory.TechniqueItemRegistry;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public final class ForgeTechniqueItemRegistryAdapter implements TechniqueItemRegistry.Access {
    @Nullable
    @Override
    public Item resolve(ResourceLocation id) {
        // Returns whatever ForgeRegistries.ITEMS yields for the id; callers must allow for null.
        return ForgeRegistries.ITEMS.getValue(id);
    }
}
