// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager: only the members this mod calls.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

/** Advancements are read on first request from data/NAMESPACE/advancements/PATH.json on the class path. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    public synchronized Advancement m_136041_(ResourceLocation id) {
        if (id == null) {
            return null;
        }
        // The game builds every advancement when data packs load; this stub reads one class-path
        // JSON on first lookup and caches a miss as null.
        if (!advancements.containsKey(id)) {
            advancements.put(id, load(id));
        }
        return advancements.get(id);
    }

    public synchronized void add(Advancement advancement) {
        advancements.put(advancement.m_138327_(), advancement);
    }

    private static Advancement load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/advancements/" + id.m_135815_() + ".json";
        ClassLoader loader = ServerAdvancementManager.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject criteria = json.has("criteria") ? json.getAsJsonObject("criteria") : new JsonObject();
            return new Advancement(id, criteria.keySet());
        } catch (Exception exception) {
            return null;
        }
    }
}
