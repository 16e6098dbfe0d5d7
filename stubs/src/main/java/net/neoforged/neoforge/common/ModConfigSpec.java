// Stand-in for the host (NeoForge): a config spec of sections and values; each value gives its default until set.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /** Values by dotted path, e.g. "opening.maximumBatchSize". */
    public Map<String, ConfigValue<?>> values() { return values; }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /**
         * The comment lines are dropped; NeoForge attaches them to the next value defined and
         * writes them to the config file.
         */
        public Builder comment(String... comment) { return this; }

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            values.put(String.join(".", full), value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) { return add(name, new BooleanValue(defaultValue)); }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Unpopped config sections: " + path);
            return new ModConfigSpec(Map.copyOf(values));
        }
    }

    public abstract static class ConfigValue<T> {
        private final T defaultValue;
        private T value;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
        }

        /**
         * Before any set this gives the default, whereas NeoForge throws when a value is read
         * before its config is loaded.
         */
        public T get() { return value == null ? defaultValue : value; }

        public void set(T value) { this.value = value; }

        /** Sets the value from text; returns why it was refused, or null. */
        public abstract String setFromText(String text);
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }

        @Override
        public String setFromText(String text) {
            if (!text.equals("true") && !text.equals("false")) return "not true or false: " + text;
            set(Boolean.parseBoolean(text));
            return null;
        }
    }

    abstract static class RangedValue<T extends Comparable<T>> extends ConfigValue<T> {
        private final T min;
        private final T max;
        private final Function<String, T> parser;

        RangedValue(T defaultValue, T min, T max, Function<String, T> parser) {
            super(defaultValue);
            this.min = min;
            this.max = max;
            this.parser = parser;
        }

        @Override
        public String setFromText(String text) {
            T parsed;
            try {
                parsed = parser.apply(text);
            } catch (NumberFormatException e) {
                return "not a number: " + text;
            }
            if (!(parsed.compareTo(min) >= 0 && parsed.compareTo(max) <= 0)) return text + " is outside " + min + " to " + max;
            set(parsed);
            return null;
        }
    }

    public static final class IntValue extends RangedValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, min, max, Integer::parseInt);
        }
    }

    public static final class DoubleValue extends RangedValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, min, max, Double::parseDouble);
        }
    }
}
