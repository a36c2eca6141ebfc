// Stand-in for Minecraft's StateDefinition: the properties a block adds, and its first state.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public final class StateDefinition<O, S> {
    private final Block owner;
    private final List<EnumProperty<?>> properties;

    private StateDefinition(Block owner, List<EnumProperty<?>> properties) {
        this.owner = owner;
        this.properties = properties;
    }

    /** The state with each property at its first value. */
    @SuppressWarnings("unchecked")
    public S any() {
        Map<EnumProperty<?>, Object> values = new LinkedHashMap<>();
        properties.forEach(property -> values.put(property, property.getPossibleValues().get(0)));
        return (S) new BlockState(owner, values);
    }

    public static final class Builder<O, S> {
        private final Block owner;
        private final List<EnumProperty<?>> properties = new ArrayList<>();

        public Builder(Block owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(EnumProperty<?>... added) {
            properties.addAll(List.of(added));
            return this;
        }

        public StateDefinition<O, S> create() {
            // Properties keep the order they were added; Minecraft sorts them by name.
            return new StateDefinition<>(owner, List.copyOf(properties));
        }
    }
}
