// Stand-in for Minecraft's SculkSensorBlock: its PHASE, and a due scheduled tick sends it back to INACTIVE.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SculkSensorPhase;

public class SculkSensorBlock extends Block {
    public static final EnumProperty<SculkSensorPhase> PHASE = EnumProperty.create("sculk_sensor_phase", SculkSensorPhase.class);

    public SculkSensorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PHASE);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos) {
        // Goes straight to INACTIVE; Minecraft turns ACTIVE into COOLDOWN, scheduling another
        // tick, and only COOLDOWN into INACTIVE.
        if (state.getValue(PHASE) != SculkSensorPhase.INACTIVE) {
            level.setBlock(pos, state.setValue(PHASE, SculkSensorPhase.INACTIVE), UPDATE_ALL);
        }
    }
}
