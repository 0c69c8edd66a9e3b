// Stand-in for Minecraft's net.minecraft.util.GsonHelper: only the members this mod calls.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static String m_13906_(JsonObject json, String member) {
        JsonElement element = json.get(member);
        if (element == null || !element.isJsonPrimitive()) {
            throw new JsonSyntaxException("Missing " + member + ", expected to find a string");
        }
        return element.getAsString();
    }

    public static boolean m_13912_(JsonObject json, String member) {
        JsonElement element = json.get(member);
        // Rejects a string or number primitive, where the game reads any primitive with
        // getAsBoolean.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
            throw new JsonSyntaxException("Missing " + member + ", expected to find a Boolean");
        }
        return element.getAsBoolean();
    }
}
