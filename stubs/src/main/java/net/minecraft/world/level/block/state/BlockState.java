// Stand-in for Minecraft's BlockState: a block and its property values.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockState {
    private final Block block;
    private final Map<EnumProperty<?>, Object> values;

    BlockState(Block block, Map<EnumProperty<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        // Only Blocks.AIR counts here; in Minecraft cave air and void air are air too.
        return block == Blocks.AIR;
    }

    public boolean canBeReplaced() {
        return block.properties().isReplaceable();
    }

    public int getLightEmission() {
        return block.properties().lightLevel().applyAsInt(this);
    }

    public Map<EnumProperty<?>, Object> getValues() {
        return values;
    }

    @SuppressWarnings("unchecked")
    public <T extends Enum<T> & StringRepresentable> T getValue(EnumProperty<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + this);
        }
        return (T) values.get(property);
    }

    public <T extends Enum<T> & StringRepresentable, V extends T> BlockState setValue(EnumProperty<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + this);
        }
        // A new object on each call, where Minecraft returns one shared state per set of values,
        // so == between states holds less often here.
        Map<EnumProperty<?>, Object> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return block.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void tick(ServerLevel level, BlockPos pos) {
        block.tick(this, level, pos);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState other && other.block == block && other.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        String props = values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((StringRepresentable) e.getValue()).getSerializedName())
                .collect(Collectors.joining(","));
        // Minecraft prints the block as Block{id}; here it is the bare id.
        return BuiltInRegistries.getKey(Registries.BLOCK, block) + (props.isEmpty() ? "" : "[" + props + "]");
    }
}
