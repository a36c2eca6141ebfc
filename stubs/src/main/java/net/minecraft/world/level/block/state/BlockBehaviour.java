// Stand-in for Minecraft's BlockBehaviour: a block's properties and the calls the game makes on it.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    private final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    protected abstract MapCodec<? extends Block> codec();

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** The block at pos becomes newState; another block takes the block entity away. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Minecraft also checks that the old state has a block entity before removing it; this
        // stub removes whenever the block changes.
        if (!state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    /** A scheduled tick that has come due. */
    protected void tick(BlockState state, ServerLevel level, BlockPos pos) {
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    public static class Properties {
        private ToIntFunction<BlockState> lightLevel = state -> 0;
        private boolean replaceable;

        public static Properties of() {
            return new Properties();
        }

        /**
         * mapColor, strength, sound and noOcclusion keep nothing in this stub; in Minecraft they
         * set the map colour, hardness and resistance, sound and occlusion.
         */
        public Properties mapColor(MapColor color) {
            return this;
        }

        public Properties strength(float strength) {
            return this;
        }

        public Properties sound(SoundType sound) {
            return this;
        }

        public Properties noOcclusion() {
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public ToIntFunction<BlockState> lightLevel() {
            return lightLevel;
        }

        public boolean isReplaceable() {
            return replaceable;
        }
    }
}
