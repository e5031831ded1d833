package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * Stand-in for Minecraft's StateDefinition, not the class: the properties a block's states have,
 * and the way to the block's states.
 */
public final class StateDefinition<O, S> {
    private final S any;

    private StateDefinition(List<Property<?>> properties, Function<Map<Property<?>, Comparable<?>>, S> factory) {
        Map<Property<?>, Comparable<?>> firstValues = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            firstValues.put(property, property.getPossibleValues().getFirst());
        }
        this.any = factory.apply(firstValues);
    }

    /** The state with each property at its first value. */
    public S any() {
        return this.any;
    }

    /** Collects the properties while a block declares them. */
    public static final class Builder<O, S> {
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder<O, S> add(Property<?>... properties) {
            for (Property<?> property : properties) {
                if (this.properties.stream().anyMatch(known -> known.getName().equals(property.getName()))) {
                    throw new IllegalArgumentException("Duplicate property " + property.getName());
                }
                this.properties.add(property);
            }
            return this;
        }

        /** The definition, whose states the factory makes from their property values. */
        public StateDefinition<O, S> create(Function<Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(this.properties, factory);
        }
    }
}
