package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * Stand-in for Minecraft's StateDefinition, not the class: the properties a block's states have,
 * and its first state (each property at its first value).
 */
public final class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final Supplier<S> first;

    private StateDefinition(List<Property<?>> properties, Supplier<S> first) {
        this.properties = List.copyOf(properties);
        this.first = first;
    }

    /** The first state. */
    public S any() {
        return this.first.get();
    }

    public Collection<Property<?>> getProperties() {
        return this.properties;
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

        /** The definition, whose first state the owner makes on demand. */
        public StateDefinition<O, S> create(Supplier<S> first) {
            return new StateDefinition<>(this.properties, first);
        }
    }
}
