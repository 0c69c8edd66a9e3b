// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries: the registries this mod names, empty until
// registration fills them.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.fluids.FluidType;

public final class ForgeRegistries {
    private static final List<IForgeRegistry<?>> ALL = new ArrayList<>();

    public static final IForgeRegistry<Block> BLOCKS = make(Keys.BLOCKS);
    public static final IForgeRegistry<Item> ITEMS = make(Keys.ITEMS);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make(Keys.MOB_EFFECTS);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make(Keys.SOUND_EVENTS);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make(Keys.ENTITY_TYPES);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = make(Keys.BLOCK_ENTITY_TYPES);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = make(Keys.PARTICLE_TYPES);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = make(Keys.MENU_TYPES);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = make(Keys.ATTRIBUTES);
    /**
     * This registry holds plain objects here. Forge's registry of recipe serializers is typed to
     * RecipeSerializer.
     */
    public static final IForgeRegistry<Object> RECIPE_SERIALIZERS = make(Keys.RECIPE_SERIALIZERS);
    public static final IForgeRegistry<FluidType> FLUID_TYPES = make(Keys.FLUID_TYPES);

    private ForgeRegistries() {
    }

    private static <T> IForgeRegistry<T> make(ResourceKey<Registry<T>> key) {
        IForgeRegistry<T> registry = new ForgeRegistry<>(key);
        ALL.add(registry);
        return registry;
    }

    /** Stand-in only: every registry above, so a host can post one RegisterEvent per registry. */
    public static List<IForgeRegistry<?>> registries() {
        return Collections.unmodifiableList(ALL);
    }

    /** Stand-in only: the registry with this key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> IForgeRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        for (IForgeRegistry<?> registry : ALL) {
            if (registry.getRegistryKey().equals(key)) {
                return (IForgeRegistry<T>) registry;
            }
        }
        return null;
    }

    public static final class Keys {
        public static final ResourceKey<Registry<Block>> BLOCKS = key("block");
        public static final ResourceKey<Registry<Item>> ITEMS = key("item");
        public static final ResourceKey<Registry<MobEffect>> MOB_EFFECTS = key("mob_effect");
        public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENTS = key("sound_event");
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = key("entity_type");
        public static final ResourceKey<Registry<BlockEntityType<?>>> BLOCK_ENTITY_TYPES = key("block_entity_type");
        public static final ResourceKey<Registry<ParticleType<?>>> PARTICLE_TYPES = key("particle_type");
        public static final ResourceKey<Registry<MenuType<?>>> MENU_TYPES = key("menu");
        public static final ResourceKey<Registry<Attribute>> ATTRIBUTES = key("attribute");
        public static final ResourceKey<Registry<Object>> RECIPE_SERIALIZERS = key("recipe_serializer");
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = key("forge:fluid_type");

        private Keys() {
        }

        private static <T> ResourceKey<Registry<T>> key(String name) {
            int colon = name.indexOf(':');
            ResourceLocation id = colon < 0
                    ? ResourceLocation.fromNamespaceAndPath("minecraft", name)
                    : ResourceLocation.fromNamespaceAndPath(name.substring(0, colon), name.substring(colon + 1));
            return ResourceKey.m_135788_(id);
        }
    }
}
