// Stand-in for Minecraft's net.minecraft.network.chat.Component: only the members this mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message {
    ComponentContents m_214077_();

    List<Component> m_7360_();

    Style m_7383_();

    /**
     * Joins each part's raw contents text, so translatable parts give their fallback or key with
     * no language lookup or argument filling, unlike Minecraft, where getString resolves the
     * translation.
     */
    default String getString() {
        StringBuilder builder = new StringBuilder(m_214077_().text());
        for (Component sibling : m_7360_()) builder.append(sibling.getString());
        return builder.toString();
    }

    default MutableComponent m_6881_() {
        MutableComponent copy = MutableComponent.m_237204_(m_214077_());
        copy.m_6270_(m_7383_());
        for (Component sibling : m_7360_()) copy.m_7220_(sibling.m_6881_());
        return copy;
    }

    static MutableComponent m_237113_(String text) {
        return MutableComponent.m_237204_(new LiteralContents(text == null ? "null" : text));
    }

    static MutableComponent m_237115_(String key) {
        return MutableComponent.m_237204_(new TranslatableContents(key, null, null));
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.m_237204_(new TranslatableContents(key, null, args));
    }

    static MutableComponent m_237119_() {
        return MutableComponent.m_237204_(ComponentContents.f_237124_);
    }

    class Serializer {
        private Serializer() {
        }

        public static String m_130703_(Component component) {
            return toJsonTree(component).toString();
        }

        /**
         * Malformed JSON or an object with neither text nor translate gives null here, where
         * Minecraft's deserializer throws a parse exception.
         */
        public static MutableComponent m_130701_(String json) {
            if (json == null) {
                return null;
            }
            try {
                return fromJsonTree(JsonParser.parseString(json));
            } catch (RuntimeException exception) {
                return null;
            }
        }

        /**
         * Writes only literal or translatable content, color and the five style flags; Minecraft's
         * serializer also writes click and hover events, insertion, font and other contents such
         * as keybinds, scores, selectors and NBT.
         */
        private static JsonElement toJsonTree(Component component) {
            JsonObject object = new JsonObject();
            ComponentContents contents = component.m_214077_();
            if (contents instanceof TranslatableContents translatable) {
                object.addProperty("translate", translatable.m_237508_());
                if (translatable.m_264577_() != null) {
                    object.addProperty("fallback", translatable.m_264577_());
                }
                if (translatable.m_237523_().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : translatable.m_237523_()) {
                        if (arg instanceof Component argComponent) {
                            with.add(toJsonTree(argComponent));
                        } else {
                            with.add(new JsonPrimitive(String.valueOf(arg)));
                        }
                    }
                    object.add("with", with);
                }
            } else {
                object.addProperty("text", contents.text());
            }
            Style style = component.m_7383_();
            if (style.color != null) object.addProperty("color", style.color.m_131274_());
            if (style.bold != null) object.addProperty("bold", style.bold);
            if (style.italic != null) object.addProperty("italic", style.italic);
            if (style.underlined != null) object.addProperty("underlined", style.underlined);
            if (style.strikethrough != null) object.addProperty("strikethrough", style.strikethrough);
            if (style.obfuscated != null) object.addProperty("obfuscated", style.obfuscated);
            if (!component.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.m_7360_()) extra.add(toJsonTree(sibling));
                object.add("extra", extra);
            }
            return object;
        }

        private static MutableComponent fromJsonTree(JsonElement json) {
            if (json.isJsonPrimitive()) {
                return m_237113_(json.getAsString());
            }
            if (json.isJsonArray()) {
                MutableComponent result = null;
                for (JsonElement element : json.getAsJsonArray()) {
                    MutableComponent part = fromJsonTree(element);
                    if (result == null) result = part; else result.m_7220_(part);
                }
                return result == null ? m_237119_() : result;
            }
            JsonObject object = json.getAsJsonObject();
            MutableComponent result;
            if (object.has("text")) {
                String text = object.get("text").getAsString();
                result = text.isEmpty() ? m_237119_() : m_237113_(text);
            } else if (object.has("translate")) {
                String key = object.get("translate").getAsString();
                String fallback = object.has("fallback") ? object.get("fallback").getAsString() : null;
                Object[] args = new Object[0];
                if (object.has("with")) {
                    JsonArray with = object.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement arg = with.get(i);
                        args[i] = arg.isJsonPrimitive() ? arg.getAsString() : fromJsonTree(arg);
                    }
                }
                result = MutableComponent.m_237204_(new TranslatableContents(key, fallback, args));
            } else {
                throw new IllegalArgumentException("Don't know how to turn " + json + " into a Component");
            }
            Style style = Style.f_131099_;
            if (object.has("color")) style = style.m_131148_(TextColor.m_131268_(object.get("color").getAsString()));
            if (object.has("bold")) style = style.m_131136_(object.get("bold").getAsBoolean());
            if (object.has("italic")) style = style.m_131155_(object.get("italic").getAsBoolean());
            if (object.has("underlined")) style = style.m_131162_(object.get("underlined").getAsBoolean());
            if (object.has("strikethrough")) style = style.m_178522_(object.get("strikethrough").getAsBoolean());
            if (object.has("obfuscated")) style = style.m_178524_(object.get("obfuscated").getAsBoolean());
            result.m_6270_(style);
            if (object.has("extra")) {
                for (JsonElement element : object.getAsJsonArray("extra")) result.m_7220_(fromJsonTree(element));
            }
            return result;
        }
    }
}
