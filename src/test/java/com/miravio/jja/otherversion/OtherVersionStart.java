package com.miravio.jja.otherversion;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.miravio.jja.world.jjc.entity.JjcEntityType;

import host.JjaHostExample;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraftforge.registries.ForgeRegistries;

/** Starts the mod once for these tests, with JJC's entity types in the registry as JJC would register them. */
final class OtherVersionStart {
    private static JjaHostExample host;

    private OtherVersionStart() {
    }

    static synchronized JjaHostExample host() {
        if (host == null) {
            host = JjaHostExample.start(false);
            for (JjcEntityType type : JjcEntityType.values()) {
                String path = type.registryPath();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("jujutsucraft", path);
                if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
                    ForgeRegistries.ENTITY_TYPES.register(id,
                            EntityType.Builder.<PathfinderMob>m_20704_(
                            (entityType, level) -> new PathfinderMob(entityType, level) { }, MobCategory.MISC).m_20712_(path));
                }
            }
        }
        return host;
    }

    /** Whether jja.mixins.json names the mixin in its common "mixins" list. */
    static boolean commonMixin(String name) {
        try (InputStreamReader reader = new InputStreamReader(
                OtherVersionStart.class.getResourceAsStream("/jja.mixins.json"), StandardCharsets.UTF_8)) {
            JsonArray mixins = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("mixins");
            return mixins.contains(new JsonPrimitive(name));
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
