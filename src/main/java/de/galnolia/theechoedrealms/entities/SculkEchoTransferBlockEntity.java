/*
 * Moves items wirelessly between sculk nodes over chains of sculk blocks. On the server, a node in
 * INPUT mode picks up item entities lying on it and runs a breadth-first search through nearby
 * sculk relay blocks to the nearest OUTPUT node whose two code slots match its own. The stack then
 * waits in transportQueue while tick counts it down, lights each relay on the path in turn and
 * finally spawns it above the target. Each item in transit holds region tickets on the chunks of
 * its current and next hop, and releases them when it arrives or the node is removed. The code
 * slots and the queue are saved with the node and sent to clients through sync and the update tag.
 */
package de.galnolia.theechoedrealms.entities;

import de.galnolia.theechoedrealms.TheEchoedRealms;
import de.galnolia.theechoedrealms.blocks.EchoedRealmsRegisters;
import de.galnolia.theechoedrealms.blocks.SculkEchoTransferBlock;
import de.galnolia.theechoedrealms.menu.SculkEchoTransferMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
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

public class SculkEchoTransferBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * The type is built for the sculk node block only, with no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SculkEchoTransferBlockEntity>> TYPE = TheEchoedRealms.BLOCK_ENTITIES.register("sculk_node_entity",
            id -> BlockEntityType.Builder.of(SculkEchoTransferBlockEntity::new, EchoedRealmsRegisters.SCULK_NODE.get()).build(null)
    );

    /**
     * Each hop scans a cube reaching 8 blocks out on every axis, so 17 x 17 x 17 = 4913 positions
     * around the previous relay.
     */
    private static final int RELAY_RANGE = 8;
    /**
     * Paths longer than 48 positions are not expanded, so a found path has at most 49 positions,
     * which is 48 hops.
     */
    private static final int MAX_HOPS = 48;
    /**
     * A path of n positions takes (n - 1) * 8 ticks; for example, three positions take 16 ticks.
     */
    private static final int TICKS_PER_HOP = 8;
    /**
     * The ticket key is an item's ticketId, compared by its int value, so tickets from different
     * items on the same chunk stay separate.
     */
    private static final TicketType<Integer> ITEM_TRANSFER_TICKET = TicketType.create(
            "the_echoed_realms:item_transfer",
            Comparator.comparingInt(Integer::intValue)
    );
    /**
     * Shared by every node, so each TransportedItem gets its own id for its tickets.
     */
    private static final AtomicInteger NEXT_TRANSFER_ID = new AtomicInteger();

    /**
     * Items in transit that this input node owns. They are ticked in insertion order and removed
     * on arrival.
     */
    private final Queue<TransportedItem> transportQueue = new LinkedList<>();
    /**
     * The two code slots that have to match between input and output. Any change to them also
     * syncs the node to clients, so open screens show the new code.
     */
    private final SimpleContainer codeItems = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            SculkEchoTransferBlockEntity.this.sync();
        }
    };

    public SculkEchoTransferBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("gui.the_echoed_realms.title");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new SculkEchoTransferMenu(containerId, playerInventory, this);
    }

    /**
     * Runs only on the server. Picking up items and advancing the queue both happen in the same
     * tick.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, SculkEchoTransferBlockEntity be) {
        if (level.isClientSide) {
            return;
        }

        if (state.getValue(SculkEchoTransferBlock.MODE) == SculkEchoTransferBlock.Mode.INPUT) {
            // The box is the node's block grown by half a block on every side, so items resting on
            // top of the node are caught.
            level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(0.5))
                    .forEach(item -> {
                        // The list is gathered before the loop, so this skips entities that were
                        // already removed.
                        if (!item.isRemoved()) {
                            // An item with no path stays on the ground, and the search runs again
                            // for it on the next tick.
                            be.findPathAndStart(item);
                        }
                    });
        }

        if (!be.transportQueue.isEmpty()) {
            be.transportQueue.removeIf(item -> {
                item.tick();
                // Marks the node dirty on every item step, so the saved remaining ticks stay
                // current.
                be.setChanged();

                // isArrived also releases the item's chunk tickets, so it must run after tick and
                // never before it.
                if (item.isArrived()) {
                    be.spawnAtTarget(item);
                    return true;
                }

                return false;
            });
        }
    }

    /**
     * Returns the live container. Edits made through it, for example by the menu, reach setChanged
     * and therefore sync.
     */
    public SimpleContainer getCodeItems() {
        return this.codeItems;
    }

    /**
     * Checks neither mode nor code. The target is only reachable if it is itself a relay block,
     * because candidates come from getRelaysInRange. Returns false on the client or when no path
     * exists.
     */
    public boolean previewPathTo(BlockPos targetPos) {
        if (this.level instanceof ServerLevel serverLevel) {
            List<BlockPos> path = findWirelessPath(this.worldPosition, targetPos, MAX_HOPS);
            if (path == null) {
                return false;
            }

            showTrail(serverLevel, path);
            serverLevel.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.7F, 1.5F);
            return true;
        }

        return false;
    }

    /**
     * Takes the stack off the ground only when a matching output is reachable; otherwise the
     * entity is left as it was.
     */
    private void findPathAndStart(ItemEntity item) {
        if (this.level instanceof ServerLevel serverLevel) {
            List<BlockPos> path = findWirelessPathToMatchingOutput(this.worldPosition, MAX_HOPS);
            // A path always holds at least start and output. The last position must still hold a
            // transfer block entity that can serve as the target.
            if (path != null && path.size() >= 2
                    && this.level.getBlockEntity(path.get(path.size() - 1)) instanceof SculkEchoTransferBlockEntity targetTransfer) {

                // Two positions give 8 ticks, and five positions give 4 * 8 = 32 ticks.
                int totalTicks = Math.max(TICKS_PER_HOP, (path.size() - 1) * TICKS_PER_HOP);
                // The stack is copied before the entity is discarded, so from here on it exists
                // only in the queue.
                transportQueue.add(new TransportedItem(
                        item.getItem().copy(),
                        totalTicks,
                        targetTransfer.getBlockPos(),
                        path
                ));
                item.discard();
                // Marks the node for saving and tells clients that the queue changed.
                sync();
            }
        }
    }

    /**
     * Breadth-first search over whole paths, so the first output found is one with the fewest
     * hops. Positions are marked visited when they are queued, so each relay is expanded at most
     * once. The start is visited from the outset, so a node never finds itself. Because sculk
     * nodes count as relays, an OUTPUT node with a different code, or another INPUT node, is
     * passed through as an ordinary relay.
     */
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

            // Paths at the hop limit are not expanded further.
            if (path.size() > maxHops) {
                continue;
            }

            // Candidates come from the scan in getRelaysInRange; within a hop, their order decides
            // which of two equally short paths is found first.
            for (BlockPos next : getRelaysInRange(last, RELAY_RANGE)) {
                if (visited.contains(next)) {
                    continue;
                }

                BlockState state = this.level.getBlockState(next);
                // The output check runs before the relay check, so a matching output ends the
                // search as soon as it shows up as a neighbour.
                if (state.is(EchoedRealmsRegisters.SCULK_NODE.get())
                        && state.getValue(SculkEchoTransferBlock.MODE) == SculkEchoTransferBlock.Mode.OUTPUT
                        && this.level.getBlockEntity(next) instanceof SculkEchoTransferBlockEntity outputTransfer
                        && matchesCode(outputTransfer)) {
                    List<BlockPos> finalPath = new ArrayList<>(path);
                    finalPath.add(next);
                    return finalPath;
                }

                if (isRelayBlock(state)) {
                    visited.add(next);
                    List<BlockPos> newPath = new ArrayList<>(path);
                    newPath.add(next);
                    queue.add(newPath);
                }
            }
        }

        return null;
    }

    /**
     * Uses the same breadth-first search but stops at the given position. The visited check comes
     * before the target check, so previewing the node's own position returns null.
     */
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
                if (isRelayBlock(state)) {
                    visited.add(next);
                    List<BlockPos> newPath = new ArrayList<>(path);
                    newPath.add(next);
                    queue.add(newPath);
                }
            }
        }

        return null;
    }

    /**
     * The five vanilla sculk blocks and the mod's own node all carry items onward.
     */
    private boolean isRelayBlock(BlockState state) {
        return state.is(Blocks.SCULK_SENSOR)
                || state.is(Blocks.SCULK)
                || state.is(Blocks.SCULK_VEIN)
                || state.is(Blocks.SCULK_CATALYST)
                || state.is(Blocks.SCULK_SHRIEKER)
                || state.is(EchoedRealmsRegisters.SCULK_NODE.get());
    }

    /**
     * The chunks are loaded first, so getBlockState reads real blocks at the edge of the range.
     * betweenClosed includes both corners and yields a reused mutable position, which is why each
     * hit is made immutable before it is stored.
     */
    private List<BlockPos> getRelaysInRange(BlockPos center, int radius) {
        ensureChunksLoaded(center, radius);

        List<BlockPos> relays = new ArrayList<>();

        for (BlockPos pos : BlockPos.betweenClosed(
                center.offset(-radius, -radius, -radius),
                center.offset(radius, radius, radius)
        )) {
            BlockState state = this.level.getBlockState(pos);
            if (isRelayBlock(state)) {
                relays.add(pos.immutable());
            }
        }

        return relays;
    }

    /**
     * Chunks are full-height columns, so only X and Z matter. A 17-block span covers at most two
     * chunks per axis: with a centre at x = 20 the span 12..28 maps to chunks 0..1, so at most
     * four chunks are loaded.
     */
    private void ensureChunksLoaded(BlockPos center, int radius) {
        if (this.level instanceof ServerLevel serverLevel) {
            int minChunkX = SectionPos.blockToSectionCoord(center.getX() - radius);
            int maxChunkX = SectionPos.blockToSectionCoord(center.getX() + radius);
            int minChunkZ = SectionPos.blockToSectionCoord(center.getZ() - radius);
            int maxChunkZ = SectionPos.blockToSectionCoord(center.getZ() + radius);

            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                    serverLevel.getChunk(chunkX, chunkZ);
                }
            }
        }
    }

    // Each used code slot must hold the same item on both nodes; at least one slot must be used.
    private boolean matchesCode(SculkEchoTransferBlockEntity other) {
        ItemStack thisFirst = this.codeItems.getItem(0);
        ItemStack thisSecond = this.codeItems.getItem(1);
        ItemStack otherFirst = other.codeItems.getItem(0);
        ItemStack otherSecond = other.codeItems.getItem(1);

        boolean anyMatch = false;

        // A slot that is empty on both nodes is ignored. If only one side is filled, there is no
        // match. For example, {A, empty} matches {A, empty} but not {A, B}, and two nodes with all
        // slots empty never match.
        if (!thisFirst.isEmpty() || !otherFirst.isEmpty()) {
            // Item and components must be equal; the stack count is not compared.
            if (thisFirst.isEmpty() || otherFirst.isEmpty() || !ItemStack.isSameItemSameComponents(thisFirst, otherFirst)) {
                return false;
            }
            anyMatch = true;
        }

        if (!thisSecond.isEmpty() || !otherSecond.isEmpty()) {
            if (thisSecond.isEmpty() || otherSecond.isEmpty() || !ItemStack.isSameItemSameComponents(thisSecond, otherSecond)) {
                return false;
            }
            anyMatch = true;
        }

        return anyMatch;
    }

    private void spawnAtTarget(TransportedItem item) {
        // target is never null for queued items; the check only guards the spawn.
        if (this.level == null || item.target == null) {
            return;
        }

        // The item appears in this node's level, centred 1.1 blocks above the target block.
        ItemEntity entity = new ItemEntity(this.level,
                item.target.getX() + 0.5,
                item.target.getY() + 1.1,
                item.target.getZ() + 0.5,
                item.stack
        );
        // A small upward push lifts the item off the output block.
        entity.setDeltaMovement(0.0, 0.08, 0.0);
        this.level.addFreshEntity(entity);
        this.level.playSound(null, item.target, SoundEvents.SCULK_CATALYST_BLOOM, SoundSource.BLOCKS, 0.8F, 1.15F);
    }

    /**
     * A sculk sensor is switched to its ACTIVE phase, and its own block tick is scheduled 30 ticks
     * later. Any other relay only gets particles. Both cases play the spread sound at the relay.
     */
    private void activateRelay(BlockPos from, BlockPos to) {
        if (this.level instanceof ServerLevel serverLevel) {
            BlockState state = this.level.getBlockState(to);

            if (state.is(Blocks.SCULK_SENSOR)) {
                this.level.setBlock(
                        to,
                        state.setValue(SculkSensorBlock.PHASE, SculkSensorPhase.ACTIVE),
                        Block.UPDATE_ALL
                );
                this.level.scheduleTick(to, Blocks.SCULK_SENSOR, 30);

                // Six sculk-soul particles for a sensor; other relays get eight particles with a
                // slightly wider spread.
                serverLevel.sendParticles(
                        ParticleTypes.SCULK_SOUL,
                        to.getX() + 0.5,
                        to.getY() + 1.0,
                        to.getZ() + 0.5,
                        6,
                        0.12,
                        0.18,
                        0.12,
                        0.02
                );
            } else {
                serverLevel.sendParticles(
                        ParticleTypes.SCULK_SOUL,
                        to.getX() + 0.5,
                        to.getY() + 1.0,
                        to.getZ() + 0.5,
                        8,
                        0.15,
                        0.2,
                        0.15,
                        0.03
                );
            }

            serverLevel.playSound(null, to, SoundEvents.SCULK_BLOCK_SPREAD, SoundSource.BLOCKS, 0.55F, 1.15F);
        }
    }

    /**
     * A path of n positions draws n - 1 segments, one for each pair of neighbours.
     */
    private void showTrail(ServerLevel serverLevel, List<BlockPos> path) {
        for (int i = 1; i < path.size(); i++) {
            spawnSegmentParticles(serverLevel, centerOf(path.get(i - 1)), centerOf(path.get(i)));
        }
    }

    private void spawnSegmentParticles(ServerLevel serverLevel, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        // About three particles per block, but at least six steps. A 5-block segment gives 15
        // steps, which is 16 particles, since both ends are drawn. A 1-block segment gives 6
        // steps.
        int steps = Math.max(6, (int) Math.ceil(delta.length() * 3.0));

        for (int i = 0; i <= steps; ++i) {
            double progress = (double) i / steps;
            Vec3 point = from.add(delta.scale(progress));

            serverLevel.sendParticles(
                    ParticleTypes.HAPPY_VILLAGER,
                    point.x,
                    point.y + 0.12,
                    point.z,
                    1,
                    0.01,
                    0.01,
                    0.01,
                    0.0
            );
        }
    }

    private Vec3 centerOf(BlockPos pos) {
        // Points sit slightly above the block's middle height; spawnSegmentParticles raises each
        // point by a further 0.12.
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.55, pos.getZ() + 0.5);
    }

    /**
     * Marks the node dirty for saving. When it is placed in a level, a block update with an
     * unchanged state makes the server send getUpdatePacket to clients.
     */
    private void sync() {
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
        // Items in transit are saved too, since they are no longer on the ground.
        ListTag transportTag = new ListTag();
        for (TransportedItem item : this.transportQueue) {
            CompoundTag entry = new CompoundTag();
            // Only the stack, timing, next hop and path are saved. ticketId and forcedChunks are
            // not saved; a loaded item gets a new id and requests its tickets again.
            entry.put("Stack", item.stack.save(registries));
            entry.putInt("TotalTicks", item.totalTicks);
            entry.putInt("RemainingTicks", item.remainingTicks);
            entry.putInt("NextHop", item.nextHopIndex);
            // Each position is packed into a long with asLong; loadAdditional unpacks it with
            // BlockPos.of.
            entry.putLongArray("Path", item.path.stream().mapToLong(BlockPos::asLong).toArray());
            transportTag.add(entry);
        }
        nbt.put("TransportQueue", transportTag);
    }

    @Override
    protected void loadAdditional(CompoundTag nbt, HolderLookup.Provider registries) {
        super.loadAdditional(nbt, registries);

        if (nbt.contains("CodeItems")) {
            // Each list entry is one saved slot. Entries saved without a slot fill the slots in order.
            ListTag codeItemsTag = nbt.getList("CodeItems", Tag.TAG_COMPOUND);
            this.codeItems.clearContent();
            for (int i = 0; i < codeItemsTag.size(); i++) {
                CompoundTag entry = codeItemsTag.getCompound(i);
                this.codeItems.setItem(entry.contains("Slot") ? entry.getInt("Slot") : i, ItemStack.parseOptional(registries, entry));
            }
        }

        // The queue is rebuilt from the tag each time, so items from an earlier load or update are
        // not duplicated.
        this.transportQueue.clear();
        ListTag transportTag = nbt.getList("TransportQueue", Tag.TAG_COMPOUND);
        for (int i = 0; i < transportTag.size(); i++) {
            CompoundTag entry = transportTag.getCompound(i);
            List<BlockPos> path = Arrays.stream(entry.getLongArray("Path")).mapToObj(BlockPos::of).toList();
            // The target is the last path position, just as findPathAndStart sets it. The
            // constructor only takes tickets if the level is already a ServerLevel; otherwise the
            // first tick requests them.
            TransportedItem item = new TransportedItem(ItemStack.parseOptional(registries, entry.getCompound("Stack")),
                    entry.getInt("TotalTicks"), path.getLast(), path);
            // Set after construction, which starts every item with full ticks and nextHopIndex 1.
            item.remainingTicks = entry.getInt("RemainingTicks");
            item.nextHopIndex = entry.getInt("NextHop");
            this.transportQueue.add(item);
        }
    }

    /**
     * Broken, replaced or unloaded: the chunk tickets of items in transit are released. An unloaded
     * node brings its items back from the saved queue.
     */
    @Override
    public void setRemoved() {
        super.setRemoved();
        // The items stay in the queue; only their tickets are released.
        this.transportQueue.forEach(TransportedItem::clearChunkTickets);
    }

    /**
     * Drops the items in transit where a broken node stood, so they are not lost with it.
     */
    public void dropTransportedItems() {
        // Each stack appears at the centre of the node's block. Tickets are released separately,
        // through setRemoved.
        for (TransportedItem item : this.transportQueue) {
            this.level.addFreshEntity(new ItemEntity(this.level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, item.stack));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag holds the full saved data, so clients also receive the code slots and the
        // transport queue.
        return this.saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the data from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // An item in transit; keeps the chunks of its current and next hop loaded via region tickets.
    private final class TransportedItem {
        /**
         * Used as the ticket key, so removing this item's tickets leaves tickets from other items
         * on the same chunk in place.
         */
        private final int ticketId = NEXT_TRANSFER_ID.incrementAndGet();
        private final ItemStack stack;
        private final int totalTicks;
        private int remainingTicks;
        private final BlockPos target;
        private final List<BlockPos> path;
        /**
         * Index of the next path position to activate. It starts at 1 because position 0 is the
         * input node.
         */
        private int nextHopIndex = 1;
        /**
         * Packed chunk positions that this item currently holds a ticket on.
         */
        private final Set<Long> forcedChunks = new HashSet<>();

        private TransportedItem(ItemStack stack, int ticks, BlockPos target, List<BlockPos> path) {
            this.stack = stack;
            this.totalTicks = ticks;
            this.remainingTicks = ticks;
            this.target = target;
            this.path = path;
            // Tickets for the start chunk and the first hop chunk are requested as soon as the
            // item is created on the server.
            updateChunkTickets();
        }

        /**
         * Tickets are updated before the countdown, using the hop index from the previous tick.
         * With three positions and 16 ticks: the relay at position 1 lights when 8 ticks have
         * elapsed, and the target lights at 16, the same tick on which the item arrives.
         */
        private void tick() {
            updateChunkTickets();
            remainingTicks--;

            int elapsedTicks = totalTicks - remainingTicks;
            if (elapsedTicks > 0 && elapsedTicks % TICKS_PER_HOP == 0 && nextHopIndex < path.size()) {
                BlockPos from = path.get(nextHopIndex - 1);
                BlockPos to = path.get(nextHopIndex);
                activateRelay(from, to);
                nextHopIndex++;
            }
        }

        private boolean isArrived() {
            boolean arrived = remainingTicks <= 0;
            if (arrived) {
                clearChunkTickets();
            }
            return arrived;
        }

        /**
         * The wanted chunks are the chunk of the last reached position plus the chunk of the next
         * hop. The set collapses them when both lie in the same chunk. New chunks get a ticket and
         * are loaded at once, and chunks no longer wanted lose their ticket.
         */
        private void updateChunkTickets() {
            if (SculkEchoTransferBlockEntity.this.level instanceof ServerLevel serverLevel) {
                Set<Long> desiredChunks = new HashSet<>();
                int currentIndex = Math.max(0, nextHopIndex - 1);
                desiredChunks.add(new ChunkPos(path.get(currentIndex)).toLong());
                if (nextHopIndex < path.size()) {
                    desiredChunks.add(new ChunkPos(path.get(nextHopIndex)).toLong());
                }

                for (Long chunkLong : desiredChunks) {
                    // add returns false for a chunk that is already held, so a ticket is never
                    // requested twice.
                    if (forcedChunks.add(chunkLong)) {
                        ChunkPos chunkPos = new ChunkPos(chunkLong);
                        serverLevel.getChunkSource().addRegionTicket(ITEM_TRANSFER_TICKET, chunkPos, 2, ticketId, false);
                        serverLevel.getChunk(chunkPos.x, chunkPos.z);
                    }
                }

                // After the final hop only the target's chunk stays wanted.
                forcedChunks.removeIf(staleChunkLong -> {
                    if (desiredChunks.contains(staleChunkLong)) {
                        return false;
                    }

                    ChunkPos stalePos = new ChunkPos(staleChunkLong);
                    serverLevel.getChunkSource().removeRegionTicket(ITEM_TRANSFER_TICKET, stalePos, 2, ticketId, false);
                    return true;
                });
            }
        }

        /**
         * The set is emptied, so a second call, for example from setRemoved after arrival,
         * releases nothing more.
         */
        private void clearChunkTickets() {
            if (SculkEchoTransferBlockEntity.this.level instanceof ServerLevel serverLevel) {
                for (Long chunkLong : forcedChunks) {
                    ChunkPos chunkPos = new ChunkPos(chunkLong);
                    serverLevel.getChunkSource().removeRegionTicket(ITEM_TRANSFER_TICKET, chunkPos, 2, ticketId, false);
                }
                forcedChunks.clear();
            }
        }
    }
}
