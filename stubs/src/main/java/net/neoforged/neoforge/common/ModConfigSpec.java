// Stand-in for NeoForge 21.1: ModConfigSpec, a config's keys, comments, defaults and ranges.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    @Override
    public boolean correct(CommentedConfig config) {
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            changed |= value.correct(config);
        }
        return changed;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        /** The comment of the next value defined. */
        public Builder comment(String text) {
            this.comment = text;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), comment, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), comment + "\nRange: " + min + " ~ " + max, defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private List<String> key(String name) {
            List<String> key = new ArrayList<>(path);
            key.add(name);
            return key;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private T value;

        ConfigValue(List<String> path, String comment, T defaultValue) {
            this.path = List.copyOf(path);
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /** The value read from the file, or the default while none has been read. */
        @Override
        public T get() {
            // Before any correct call this gives the default; NeoForge throws
            // IllegalStateException when a value is read before its config is loaded.
            return value;
        }

        public List<String> getPath() {
            return path;
        }

        abstract T accept(Object raw);

        boolean correct(CommentedConfig config) {
            T accepted = accept(config.get(path));
            boolean changed = accepted == null;
            value = changed ? defaultValue : accepted;
            if (changed) {
                config.set(path, defaultValue);
            }
            if (!comment.isEmpty() && !(" " + comment.replace("\n", "\n ")).equals(config.getComment(path))) {
                config.setComment(path, " " + comment.replace("\n", "\n "));
                changed = true;
            }
            return changed;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }

        @Override
        Boolean accept(Object raw) {
            return raw instanceof Boolean value ? value : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer accept(Object raw) {
            // An out-of-range number is replaced by the default here, whereas NeoForge clamps it
            // to the nearer bound.
            return (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min
                    && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null;
        }
    }
}
