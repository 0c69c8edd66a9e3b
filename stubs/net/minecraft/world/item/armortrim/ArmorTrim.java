// Stand-in for Minecraft's net.minecraft.world.item.armortrim.ArmorTrim: only the members this mod calls.
package net.minecraft.world.item.armortrim;

import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;

public class ArmorTrim {
    public static Optional<ArmorTrim> m_266285_(RegistryAccess registryAccess, ItemStack stack) {
        // Always empty here; the game reads the trim from the stack's tag.
        return Optional.empty();
    }

    public ResourceLocation m_267606_(ArmorMaterial material) {
        return null;
    }

    public ResourceLocation m_267774_(ArmorMaterial material) {
        return null;
    }
}
