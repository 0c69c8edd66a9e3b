package com.miravio.jja.jujutsu.ct;

import com.miravio.jja.world.jjc.content.JjcItem;
import com.miravio.jja.world.jjc.entity.JjcEntityType;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/** JujutsuCraft registers its entity types and items, and so does the stand-in for the ids the mod names; any still missing get plain ones under JJC's names. */
public final class JjcTestContent {
    private JjcTestContent() {
    }

    public static void register() {
        for (JjcEntityType type : JjcEntityType.values()) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("jujutsucraft", type.registryPath());
            if (ForgeRegistries.ENTITY_TYPES.getValue(id) == null) {
                ForgeRegistries.ENTITY_TYPES.register(id,
                        EntityType.Builder.<CursedSpiritGrade010Entity>m_20704_(CursedSpiritGrade010Entity::new, MobCategory.MISC)
                                .m_20712_(type.registryPath()));
            }
        }
        for (JjcItem item : JjcItem.values()) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("jujutsucraft", item.registryPath());
            if (ForgeRegistries.ITEMS.getValue(id) == null) {
                ForgeRegistries.ITEMS.register(id, new Item(new Item.Properties()));
            }
        }
    }
}
