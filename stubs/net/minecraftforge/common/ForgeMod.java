// Stand-in for Forge's net.minecraftforge.common.ForgeMod: the Forge-added attribute and fluid type named here.
// ENTITY_REACH resolves from ForgeRegistries.ATTRIBUTES under forge:entity_reach once something registers it there.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ForgeMod {
    public static final RegistryObject<Attribute> ENTITY_REACH =
            RegistryObject.create(ResourceLocation.fromNamespaceAndPath("forge", "entity_reach"), ForgeRegistries.ATTRIBUTES);
    public static final RegistryObject<FluidType> WATER_TYPE;

    static {
        ResourceLocation water = ResourceLocation.fromNamespaceAndPath("minecraft", "water");
        if (!ForgeRegistries.FLUID_TYPES.containsKey(water)) {
            ForgeRegistries.FLUID_TYPES.register(water, new FluidType("water"));
        }
        WATER_TYPE = RegistryObject.create(water, ForgeRegistries.FLUID_TYPES);
    }

    private ForgeMod() {
    }
}
