// Stand-in for Minecraft's Level: block states by position (air elsewhere), block entities, entities and scheduled ticks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private long gameTime;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** The old state's onRemove runs: another block replaces the block entity; a new state of the same block keeps it and hands it the state. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored and true is always returned; Minecraft uses flags for client and
        // neighbour updates and returns false if nothing changed.
        BlockState old = getBlockState(pos);
        if (state.isAir()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        old.onRemove(this, pos, state, false);
        if (blockEntities.containsKey(pos)) {
            blockEntities.get(pos).setBlockState(state);
        } else if (state.getBlock() instanceof BaseEntityBlock entityBlock) {
            setBlockEntity(entityBlock.newBlockEntity(pos, state));
        }
        return true;
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public Map<BlockPos, BlockState> getBlockStates() {
        return states;
    }

    public List<BlockEntity> getBlockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    /**
     * Does nothing here; on a server Minecraft sends the changed block to clients.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public abstract boolean hasChunkAt(BlockPos pos);

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos, block, gameTime + delay));
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        // Tests the entity's position as a point; Minecraft tests whether the entity's bounding
        // box intersects the area.
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(entity -> !entity.isRemoved() && area.contains(entity.position())).toList();
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public List<Player> players() {
        return players;
    }

    public void playSound(Player player, BlockPos pos, SoundEvents.SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only printed; Minecraft plays or sends the sound to nearby players.
        System.out.printf(java.util.Locale.ROOT, "[sound] %s at %s (pitch %.2f)%n", sound.name(), pos, pitch);
    }

    /** One game tick of the world: block entity tickers, due scheduled ticks; removed entities are dropped. */
    public void tick() {
        // Block entity tickers run before scheduled block ticks here; Minecraft's server tick runs
        // scheduled ticks first and block entities after entities.
        gameTime++;
        for (BlockEntity blockEntity : getBlockEntities()) {
            BlockState state = blockEntity.getBlockState();
            if (getBlockEntity(blockEntity.getBlockPos()) == blockEntity && state.getBlock() instanceof BaseEntityBlock block) {
                tickBlockEntity(block.getTicker(this, state, blockEntity.getType()), blockEntity);
            }
        }
        List<ScheduledTick> due = scheduledTicks.stream().filter(tick -> tick.time() <= gameTime).toList();
        scheduledTicks.removeAll(due);
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block()) && this instanceof ServerLevel serverLevel) {
                state.tick(serverLevel, tick.pos());
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(BlockEntityTicker<T> ticker, BlockEntity blockEntity) {
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), (T) blockEntity);
        }
    }

    public long getGameTime() {
        return gameTime;
    }

    private record ScheduledTick(BlockPos pos, Block block, long time) {
    }
}
