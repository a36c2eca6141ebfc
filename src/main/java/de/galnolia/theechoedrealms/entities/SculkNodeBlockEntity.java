/*
 * Runs a sculk node on the server by gathering dropped items next to an INPUT node and sending
 * them over a chain of vanilla sculk sensors to an OUTPUT node whose code items match. The block's
 * ticker calls tick, which finds a breadth-first relay path for each nearby item, copies the stack
 * into a TransportedItem and discards the entity. Each transported item then counts down eight
 * ticks per hop, lighting the sensors it passes along the way, and is respawned above the target
 * once its time runs out. The two code slots are saved, loaded and sent to clients whenever they
 * change, and they are also the state that matchesCode compares between nodes.
 */
package de.galnolia.theechoedrealms.entities;

import de.galnolia.theechoedrealms.TheEchoedRealms;
import de.galnolia.theechoedrealms.blocks.EchoedRealmsRegisters;
import de.galnolia.theechoedrealms.blocks.SculkNodeBlock;
import de.galnolia.theechoedrealms.menu.SculkNodeMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SculkSensorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SculkSensorPhase;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.jetbrains.annotations.Nullable;

/**
 * Blockentity - Sculk Node Block
 * This block handles the teleportation of objects based on
 * matching codewords between two nodes. It also manages
 * the visual representation and interaction logic of the block.
 *
 */
public class SculkNodeBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * PROPERTIES
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SculkNodeBlockEntity>> TYPE =
            TheEchoedRealms.BLOCK_ENTITIES.register(
                    "sculk_node_entity",
                    id -> BlockEntityType.Builder.of(SculkNodeBlockEntity::new, EchoedRealmsRegisters.SCULK_NODE.get()).build(null)
            );

    /**
     * Half the side length of the cube searched around each path position for the next relay.
     */
    private static final int RELAY_RANGE = 8;
    /**
     * A path is only extended while it holds at most this many positions, so a returned path has
     * at most 17 positions.
     */
    private static final int MAX_HOPS = 16;
    /**
     * Ticks spent on each hop; a path through one sensor has two hops and therefore takes 16
     * ticks.
     */
    private static final int TICKS_PER_HOP = 8;

    /**
     * Items currently travelling from this node; each entry holds its own copy of the stack, its
     * path and its countdown.
     */
    private final Queue<TransportedItem> transportQueue = new LinkedList<>();

    /**
     * Two code slots whose contents choose which output node receives items; any change here runs
     * sync so that both the saved data and clients stay current.
     */
    private final SimpleContainer codeItems = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            SculkNodeBlockEntity.this.sync();
        }
    };

    /**
     * CONSTRUCTOR
     */
    public SculkNodeBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE.get(), pos, state);
    }

    /**
     * OVERRIDES
     */
    @Override
    public Component getDisplayName() {
        return Component.translatable("gui.the_echoed_realms.title");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new SculkNodeMenu(containerId, playerInventory, this);
    }

    /**
     * IMPLEMENTATIONS
     */

    public static void tick(Level level, BlockPos pos, BlockState state, SculkNodeBlockEntity be) {
        if (level.isClientSide) {
            return;
        }

        // Only INPUT nodes gather items: the box spans half a block beyond each face of the node,
        // and every item inside runs its own path search on every tick.
        if (state.getValue(SculkNodeBlock.MODE) == SculkNodeBlock.Mode.INPUT) {
            level
                    .getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(0.5))
                    .forEach(item -> {
                        if (!item.isRemoved()) {
                            // If no route is found the item stays in the world and is simply tried
                            // again on the next tick.
                            be.findPathAndStart(item);
                        }
                    });
        }

        if (!be.transportQueue.isEmpty()) {
            // Each queued item advances one tick before its arrival check, so an item set up with
            // 16 ticks is delivered on its sixteenth tick.
            be.transportQueue.removeIf(item -> {
                item.tick();
                be.setChanged();

                if (item.isArrived()) {
                    be.spawnAtTarget(item);
                    return true;
                }
                return false;
            });
        }
    }

    public SimpleContainer getCodeItems() {
        return this.codeItems;
    }

    /**
     * Returns true and draws a particle trail along with a chime only when a relay path to the
     * given position exists; on the client, or without a path, it returns false and shows nothing.
     */
    public boolean previewPathTo(BlockPos targetPos) {
        if (this.level instanceof ServerLevel serverLevel) {
            List<BlockPos> path = findWirelessPath(this.worldPosition, targetPos, MAX_HOPS);
            if (path == null) {
                return false;
            }

            showTrail(serverLevel, path);
            serverLevel.playSound(null, this.worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.7f, 1.5f);
            return true;
        }
        return false;
    }

    private void findPathAndStart(ItemEntity item) {
        if (!(this.level instanceof ServerLevel serverLevel)) return;

        List<BlockPos> path = findWirelessPathToMatchingOutput(this.worldPosition, MAX_HOPS);
        // A usable path must hold at least the start and an output node.
        if (path == null || path.size() < 2) return;

        BlockPos targetNodePos = path.get(path.size() - 1);
        if (!(this.level.getBlockEntity(targetNodePos) instanceof SculkNodeBlockEntity targetNode)) return;

        // Time grows with the hop count, for example four positions give three hops and 24 ticks,
        // with one hop's worth as the floor.
        int totalTime = Math.max(TICKS_PER_HOP, (path.size() - 1) * TICKS_PER_HOP);
        // The stack is copied before the entity is discarded, so the queue keeps the items after
        // the world entity is removed.
        this.transportQueue.add(new TransportedItem(item.getItem().copy(), totalTime, targetNode.getBlockPos(), path));
        item.discard();
        this.sync();
    }

    @Nullable
    private List<BlockPos> findWirelessPathToMatchingOutput(BlockPos start, int maxHops) {
        Queue<List<BlockPos>> queue = new LinkedList<>();
        Set<BlockPos> visited = new HashSet<>();

        List<BlockPos> initialPath = new ArrayList<>();
        initialPath.add(start);
        queue.add(initialPath);
        visited.add(start);

        while (!queue.isEmpty()) {
            List<BlockPos> path = queue.poll();
            BlockPos last = path.get(path.size() - 1);

            if (path.size() > maxHops) {
                continue;
            }

            for (BlockPos next : getRelaysInRange(last, RELAY_RANGE)) {
                if (visited.contains(next)) {
                    continue;
                }

                BlockState state = this.level.getBlockState(next);
                // A matching output ends the search right away; nodes that fail this check are
                // neither expanded nor marked as visited.
                if (state.is(EchoedRealmsRegisters.SCULK_NODE.get())
                        && state.getValue(SculkNodeBlock.MODE) == SculkNodeBlock.Mode.OUTPUT
                        && this.level.getBlockEntity(next) instanceof SculkNodeBlockEntity outputNode
                        && this.matchesCode(outputNode)) {
                    List<BlockPos> finalPath = new ArrayList<>(path);
                    finalPath.add(next);
                    return finalPath;
                }

                // Only sculk sensors act as intermediate relays, and marking them visited when
                // they are queued keeps each one on a single path.
                if (state.is(Blocks.SCULK_SENSOR)) {
                    visited.add(next);
                    List<BlockPos> newPath = new ArrayList<>(path);
                    newPath.add(next);
                    queue.add(newPath);
                }
            }
        }

        return null;
    }

    @Nullable
    private List<BlockPos> findWirelessPath(BlockPos start, BlockPos target, int maxHops) {

        Queue<List<BlockPos>> queue = new LinkedList<>();
        Set<BlockPos> visited = new HashSet<>();

        List<BlockPos> initialPath = new ArrayList<>();
        initialPath.add(start);
        queue.add(initialPath);
        visited.add(start);


        while (!queue.isEmpty()) {
            List<BlockPos> path = queue.poll();
            BlockPos last = path.get(path.size() - 1);

            if (path.size() > maxHops) {
                continue;
            }

            for (BlockPos next : getRelaysInRange(last, RELAY_RANGE)) {
                if (visited.contains(next)) {
                    continue;
                }

                if (next.equals(target)) {
                    List<BlockPos> finalPath = new ArrayList<>(path);
                    finalPath.add(next);
                    return finalPath;
                }

                BlockState state = this.level.getBlockState(next);
                if (state.is(Blocks.SCULK_SENSOR)) {
                    visited.add(next);
                    List<BlockPos> newPath = new ArrayList<>(path);
                    newPath.add(next);
                    queue.add(newPath);
                }
            }
        }

        return null;
    }

    private List<BlockPos> getRelaysInRange(BlockPos center, int radius) {
        List<BlockPos> relays = new ArrayList<>();
        // Scans the entire cube of 17 by 17 by 17 positions, so every call checks 4913 block
        // states, and the center itself is included.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius))) {
            BlockState state = this.level.getBlockState(pos);
            if (state.is(Blocks.SCULK_SENSOR) || state.is(EchoedRealmsRegisters.SCULK_NODE.get())) {
                // immutable is needed because betweenClosed hands back one reused mutable
                // position.
                relays.add(pos.immutable());
            }
        }
        return relays;
    }

    /**
     * Compares the two slots pairwise: a slot empty on both sides is skipped, a slot filled on
     * only one side fails, and at least one filled pair has to match. For example, [A, empty]
     * against [A, empty] matches, [A, B] against [A, empty] fails, and two empty nodes fail.
     */
    private boolean matchesCode(SculkNodeBlockEntity other) {
        ItemStack thisFirst = this.codeItems.getItem(0);
        ItemStack thisSecond = this.codeItems.getItem(1);
        ItemStack otherFirst = other.codeItems.getItem(0);
        ItemStack otherSecond = other.codeItems.getItem(1);

        boolean anyMatch = false;

        if (!thisFirst.isEmpty() || !otherFirst.isEmpty()) {
            if (thisFirst.isEmpty() || otherFirst.isEmpty()) {
                return false;
            }

            if (!ItemStack.isSameItemSameComponents(thisFirst, otherFirst)) {
                return false;
            }

            anyMatch = true;
        }

        if (!thisSecond.isEmpty() || !otherSecond.isEmpty()) {
            if (thisSecond.isEmpty() || otherSecond.isEmpty()) {
                return false;
            }

            if (!ItemStack.isSameItemSameComponents(thisSecond, otherSecond)) {
                return false;
            }

            anyMatch = true;
        }

        return anyMatch;
    }

    private void spawnAtTarget(TransportedItem item) {
        if (this.level == null || item.target == null) {
            return;
        }

        // The item appears centred a little above the target block and gets a small upward push.
        ItemEntity entity = new ItemEntity(this.level, item.target.getX() + 0.5, item.target.getY() + 1.1, item.target.getZ() + 0.5, item.stack);
        entity.setDeltaMovement(0.0, 0.08, 0.0);
        this.level.addFreshEntity(entity);
        this.level.playSound(null, item.target, SoundEvents.SCULK_CATALYST_BLOOM, SoundSource.BLOCKS, 0.8f, 1.15f);
    }

    private void activateRelay(BlockPos from, BlockPos to) {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        BlockState state = this.level.getBlockState(to);
        // A sensor is set to its ACTIVE phase and given a tick 30 ticks later, while any other
        // relay position only gets a slightly larger burst of particles.
        if (state.is(Blocks.SCULK_SENSOR)) {
            this.level.setBlock(to, state.setValue(SculkSensorBlock.PHASE, SculkSensorPhase.ACTIVE), Block.UPDATE_ALL);
            this.level.scheduleTick(to, Blocks.SCULK_SENSOR, 30);
            serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, to.getX() + 0.5, to.getY() + 1.0, to.getZ() + 0.5, 6, 0.12, 0.18, 0.12, 0.02);
        } else {
            serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, to.getX() + 0.5, to.getY() + 1.0, to.getZ() + 0.5, 8, 0.15, 0.2, 0.15, 0.03);
        }

        serverLevel.playSound(null, to, SoundEvents.SCULK_BLOCK_SPREAD, SoundSource.BLOCKS, 0.55f, 1.15f);
    }

    private void showTrail(ServerLevel serverLevel, List<BlockPos> path) {
        // Draws one segment for each consecutive pair of positions, starting from the second
        // element.
        for (int i = 1; i < path.size(); i++) {
            this.spawnSegmentParticles(serverLevel, this.centerOf(path.get(i - 1)), this.centerOf(path.get(i)));
        }
    }

    private void spawnSegmentParticles(ServerLevel serverLevel, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        // Three particles are placed per block of length with at least six steps and both ends
        // included, so a 5-block segment gets 16 particles and a 1-block segment gets 7.
        int steps = Math.max(6, (int)Math.ceil(delta.length() * 3.0));
        for (int i = 0; i <= steps; i++) {
            double progress = i / (double)steps;
            Vec3 point = from.add(delta.scale(progress));
            serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, point.x, point.y + 0.12, point.z, 1, 0.01, 0.01, 0.01, 0.0);
        }
    }

    private Vec3 centerOf(BlockPos pos) {
        // Aims a little above the block's midpoint so the particles sit over the block.
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.55, pos.getZ() + 0.5);
    }

    private void sync() {
        // Marks the data for saving and then sends a block update, which lets clients receive the
        // update packet containing the code items.
        this.setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag nbt, HolderLookup.Provider registries) {
        super.saveAdditional(nbt, registries);
        ListTag codeItemsTag = new ListTag();
        for (int slot = 0; slot < this.codeItems.getContainerSize(); slot++) {
            if (!this.codeItems.getItem(slot).isEmpty()) {
                // Each entry keeps its slot, so a code in the second slot alone or two equal codes
                // load back unchanged.
                CompoundTag entry = (CompoundTag) this.codeItems.getItem(slot).save(registries);
                entry.putInt("Slot", slot);
                codeItemsTag.add(entry);
            }
        }
        nbt.put("CodeItems", codeItemsTag);
    }

    @Override
    protected void loadAdditional(CompoundTag nbt, HolderLookup.Provider registries) {
        super.loadAdditional(nbt, registries);
        if (nbt.contains("CodeItems")) {
            // Entries saved without a slot fill the slots in order.
            ListTag codeItemsTag = nbt.getList("CodeItems", Tag.TAG_COMPOUND);
            // The slots are emptied first, so a slot absent from the tag ends up empty instead of
            // keeping what it held before.
            this.codeItems.clearContent();
            for (int i = 0; i < codeItemsTag.size(); i++) {
                CompoundTag entry = codeItemsTag.getCompound(i);
                this.codeItems.setItem(entry.contains("Slot") ? entry.getInt("Slot") : i, ItemStack.parseOptional(registries, entry));
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the saved code items, so clients see the same codewords.
        return this.saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, which carries the code items to the client.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Not static, so tick can call activateRelay on the node that owns the queue.
     */
    private final class TransportedItem {
        private final ItemStack stack;
        private final int totalTicks;
        private final List<BlockPos> path;
        private int remainingTicks;
        /**
         * Index of the path position the next hop arrives at; position 0 is the sending node.
         */
        private int nextHopIndex = 1;
        private final BlockPos target;

        private TransportedItem(ItemStack stack, int ticks, BlockPos target, List<BlockPos> path) {
            this.stack = stack;
            this.totalTicks = ticks;
            this.remainingTicks = ticks;
            this.target = target;
            this.path = path;
        }

        private void tick() {
            this.remainingTicks--;

            int elapsedTicks = this.totalTicks - this.remainingTicks;
            // A hop fires at every multiple of eight elapsed ticks; with a three-position path,
            // ticks 8 and 16 light positions 1 and 2, and the index bound prevents firing past the
            // end of the path.
            if (elapsedTicks > 0 && elapsedTicks % TICKS_PER_HOP == 0 && this.nextHopIndex < this.path.size()) {
                BlockPos from = this.path.get(this.nextHopIndex - 1);
                BlockPos to = this.path.get(this.nextHopIndex);
                activateRelay(from, to);
                this.nextHopIndex++;
            }
        }

        private boolean isArrived() {
            return this.remainingTicks <= 0;
        }
    }
}
