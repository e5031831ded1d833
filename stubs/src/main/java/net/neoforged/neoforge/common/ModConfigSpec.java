package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.neoforged.fml.config.IConfigSpec;

/**
 * Stand-in for NeoForge's ModConfigSpec, not the class: a list of named values with defaults and
 * bounds. The host loads a spec after constructing the mod, with each value at its default (there
 * is no config file); a value read before that throws, and a default out of its bounds fails the
 * load.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> value : this.values) {
            value.spec = this;
        }
    }

    @Override
    public void load() {
        for (ConfigValue<?> value : this.values) {
            value.reset();
        }
        this.loaded = true;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    /** Collects the values of a spec, under the current section path. */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();

        public Builder comment(String... comment) {
            return this;
        }

        public Builder push(String section) {
            this.path.add(section);
            return this;
        }

        public Builder pop() {
            this.path.removeLast();
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(fullName(name), defaultValue, value -> true));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(fullName(name), defaultValue, value -> value >= min && value <= max));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(new LongValue(fullName(name), defaultValue, value -> value >= min && value <= max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullName(name), defaultValue, value -> value >= min && value <= max));
        }

        private String fullName(String name) {
            return this.path.isEmpty() ? name : String.join(".", this.path) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            this.values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(this.values);
        }
    }

    /** One value of a spec. */
    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<T> validator;
        private ModConfigSpec spec;
        private T current;

        ConfigValue(String path, T defaultValue, Predicate<T> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public T get() {
            if (this.spec == null || !this.spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + this.path);
            }
            return this.current;
        }

        void reset() {
            if (!this.validator.test(this.defaultValue)) {
                throw new IllegalStateException("Default of " + this.path + " is out of its bounds: " + this.defaultValue);
            }
            this.current = this.defaultValue;
        }
    }

    /** A true/false value. */
    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, Boolean defaultValue, Predicate<Boolean> validator) {
            super(path, defaultValue, validator);
        }
    }

    /** An int value in a range. */
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, Integer defaultValue, Predicate<Integer> validator) {
            super(path, defaultValue, validator);
        }
    }

    /** A long value in a range. */
    public static class LongValue extends ConfigValue<Long> {
        LongValue(String path, Long defaultValue, Predicate<Long> validator) {
            super(path, defaultValue, validator);
        }
    }

    /** A double value in a range. */
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, Double defaultValue, Predicate<Double> validator) {
            super(path, defaultValue, validator);
        }
    }
}
