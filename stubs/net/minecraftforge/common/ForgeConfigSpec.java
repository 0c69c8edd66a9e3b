// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec: specs whose values hold their default until set.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    @Override
    public boolean isLoaded() {
        // Always true in this stub, unlike Forge, where it is true only once a config file has
        // been loaded into the spec.
        return true;
    }

    /** Stand-in only: every value by its dotted path, for the host to load or a test to set. */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String[] comment = new String[0];
        private String translation;
        private boolean worldRestart;

        public Builder comment(String comment) {
            this.comment = new String[] {comment};
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = comment.clone();
            return this;
        }

        public Builder translation(String translationKey) {
            this.translation = translationKey;
            return this;
        }

        /**
         * The flag is only cleared by the next push or definition and never reaches a value,
         * unlike Forge, which marks the next defined value as needing a world restart.
         */
        public Builder worldRestart() {
            this.worldRestart = true;
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            clearContext();
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        private void clearContext() {
            comment = new String[0];
            translation = null;
            worldRestart = false;
        }

        private <V, C extends ConfigValue<V>> C add(C value) {
            String key = String.join(".", value.getPath());
            if (values.containsKey(key)) {
                throw new IllegalArgumentException("Duplicate config value: " + key);
            }
            values.put(key, value);
            clearContext();
            return value;
        }

        private List<String> fullPath(List<String> path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(path);
            return full;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(split(path), defaultValue);
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue, value -> value != null
                    && defaultValue.getClass().isAssignableFrom(value.getClass()), comment, translation));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(split(path)), defaultValue, validator, comment, translation));
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return define(path, defaultSupplier.get(), validator);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(split(path)), defaultValue, comment, translation));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(split(path)), defaultValue, min, max, comment, translation));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(split(path)), defaultValue, min, max, comment, translation));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(split(path)), defaultValue, min, max, comment, translation));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(fullPath(split(path)), defaultValue, comment, translation));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(fullPath(split(path)), defaultValue,
                    value -> value instanceof List<?> list && list.stream().allMatch(elementValidator), comment, translation));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(fullPath(path), defaultSupplier.get(),
                    value -> value instanceof List<?> list && list.stream().allMatch(elementValidator), comment, translation));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private final String[] comment;
        private final String translation;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, String[] comment, String translation) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
            this.translation = translation;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T value) {
            this.value = value;
        }

        /**
         * Does nothing in this stub, unlike Forge, which writes the config holding this value back
         * to its file.
         */
        public void save() {
        }

        public void clearCache() {
        }

        /** Stand-in only: whether a loaded value is acceptable (type, range, list elements). */
        public boolean test(Object candidate) {
            return validator.test(candidate);
        }

        /** Stand-in only: the comment lines given when the value was defined. */
        public String[] getComment() {
            return comment.clone();
        }

        public String getTranslationKey() {
            return translation;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String[] comment, String translation) {
            super(path, defaultValue, value -> value instanceof Boolean, comment, translation);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, String[] comment, String translation) {
            super(path, defaultValue, value -> value instanceof Integer i && i >= min && i <= max, comment, translation);
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, long min, long max, String[] comment, String translation) {
            super(path, defaultValue, value -> value instanceof Long l && l >= min && l <= max, comment, translation);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max, String[] comment, String translation) {
            super(path, defaultValue, value -> value instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max, comment, translation);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue, String[] comment, String translation) {
            super(path, defaultValue, value -> defaultValue.getDeclaringClass().isInstance(value), comment, translation);
        }
    }
}
