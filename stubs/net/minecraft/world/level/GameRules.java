// Stand-in for Minecraft's net.minecraft.world.level.GameRules: only the members this mod calls.
package net.minecraft.world.level;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();

    public static final Key<BooleanValue> f_46133_ = m_46189_("keepInventory", Category.PLAYER, BooleanValue.m_46250_(false));
    public static final Key<BooleanValue> f_46139_ = m_46189_("naturalRegeneration", Category.PLAYER, BooleanValue.m_46250_(true));
    public static final Key<BooleanValue> f_46135_ = m_46189_("doMobLoot", Category.DROPS, BooleanValue.m_46250_(true));

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public GameRules() {
    }

    /**
     * Registering a name twice replaces the earlier type here; the game throws
     * IllegalStateException on a duplicate name.
     */
    public static synchronized <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        GAME_RULE_TYPES.put(key, type);
        return key;
    }

    public static synchronized Map<Key<?>, Type<?>> registeredTypes() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(GAME_RULE_TYPES));
    }

    public static synchronized Key<?> findKey(String name) {
        for (Key<?> key : GAME_RULE_TYPES.keySet()) {
            if (key.m_46328_().equals(name)) {
                return key;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T m_46170_(Key<T> key) {
        Value<?> value = rules.get(key);
        if (value == null) {
            Type<T> type;
            synchronized (GameRules.class) {
                type = (Type<T>) GAME_RULE_TYPES.get(key);
            }
            if (type == null) {
                throw new IllegalArgumentException("Tried to access invalid game rule " + key);
            }
            value = type.m_46352_();
            rules.put(key, value);
        }
        return (T) value;
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    public int m_46215_(Key<IntegerValue> key) {
        return m_46170_(key).m_46288_();
    }

    public enum Category {
        PLAYER,
        MOBS,
        SPAWNING,
        DROPS,
        UPDATES,
        CHAT,
        MISC
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        public Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String m_46328_() {
            return id;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key<?> key && key.id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }

        public T m_46352_() {
            return factory.get();
        }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String m_5831_();

        public abstract void m_7377_(String value);

        public abstract int m_6855_();

        @Override
        public String toString() {
            return m_5831_();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        public boolean m_46223_() {
            return value;
        }

        /**
         * Ignores the server: the game also runs the rule's change callback with it, which nothing
         * does here.
         */
        public void m_46246_(boolean value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        public String m_5831_() {
            return Boolean.toString(value);
        }

        @Override
        public void m_7377_(String text) {
            this.value = Boolean.parseBoolean(text);
        }

        @Override
        public int m_6855_() {
            return value ? 1 : 0;
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) {
            this.value = value;
        }

        public static Type<IntegerValue> m_46312_(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }

        public int m_46288_() {
            return value;
        }

        public void m_151489_(int value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        public String m_5831_() {
            return Integer.toString(value);
        }

        @Override
        public void m_7377_(String text) {
            try {
                // The game sets 0 on unparseable or empty text and does not trim.
                this.value = Integer.parseInt(text.trim());
            } catch (NumberFormatException ignored) {
                // Unparseable text leaves the value as it was.
            }
        }

        @Override
        public int m_6855_() {
            return value;
        }
    }
}
