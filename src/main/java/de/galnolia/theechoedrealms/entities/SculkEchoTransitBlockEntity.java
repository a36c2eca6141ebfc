/*
 * Block entity behind a sculk transit block, which lets a player teleport to other transit blocks
 * linked to it through chains of sculk relay blocks. refreshTransitTargets runs a breadth-first
 * search over relay blocks and caches each reachable transit with its distance, level cost and
 * charge time. startTeleport validates one of those targets and stores a pending charge, which the
 * server-side tick counts down while the player stays close. When the countdown ends, levels are
 * deducted and the player is moved. Every state change goes through sync, which saves the state
 * and pushes the same NBT to clients.
 */
package de.galnolia.theechoedrealms.entities;

import de.galnolia.theechoedrealms.TheEchoedRealms;
import de.galnolia.theechoedrealms.blocks.EchoedRealmsRegisters;
import de.galnolia.theechoedrealms.menu.SculkEchoTransitMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.jetbrains.annotations.Nullable;

/**
 * Doubles as the MenuProvider, so opening the menu and refreshing targets both go through this
 * instance.
 */
public class SculkEchoTransitBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Bound to the SCULK_ECHO_TRANSIT block, so only that block can carry this entity. build(null)
     * passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SculkEchoTransitBlockEntity>> TYPE =
            TheEchoedRealms.BLOCK_ENTITIES.register("sculk_echo_transit_entity",
                    id -> BlockEntityType.Builder.of(SculkEchoTransitBlockEntity::new,
                            EchoedRealmsRegisters.SCULK_ECHO_TRANSIT.get()).build(null));

    /**
     * Half-width of the cube scanned around each search node. A value of 8 covers a 17x17x17 cube,
     * or 4913 positions including the center.
     */
    private static final int RELAY_RANGE = 8;
    /**
     * A path is only expanded while it holds at most MAX_HOPS + 1 positions. The farthest transit
     * can therefore sit 49 steps from this one: 48 relay hops plus the final step.
     */
    private static final int MAX_HOPS = 48;


    /**
     * Rebuilt in place by refreshTransitTargets and loadAdditional. It is also written into the
     * update tag, so clients receive the same list.
     */
    private final List<TransitTargetInfo> cachedTargets = new ArrayList<>();
    /**
     * Null means no name is set. The setter never stores a blank string.
     */
    @Nullable
    private String customName;

    /**
     * The pending charge is active only while both chargingPlayerId and chargingTargetPos are
     * non-null. cancelTeleport resets all five charge fields together.
     */
    @Nullable
    private UUID chargingPlayerId;
    @Nullable
    private BlockPos chargingTargetPos;
    private int remainingChargeTicks;
    private int totalChargeTicks;
    private int pendingXpCost;

    public SculkEchoTransitBlockEntity(BlockPos pos, BlockState blockState) {
        super(TYPE.get(), pos, blockState);
    }


    @Override
    public Component getDisplayName() {
        return Component.translatable("gui.the_echoed_realms.transit_title");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        if (!player.level().isClientSide) {
            refreshTransitTargets();
        }
        return new SculkEchoTransitMenu(containerId, playerInventory, this);
    }

    /**
     * Static ticker for the block. The client does nothing here, so charge countdown and
     * teleporting happen only on the server.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, SculkEchoTransitBlockEntity blockEntity) {
        if (level.isClientSide) {
            return;
        }

        blockEntity.tickTeleportCharge((ServerLevel) level);
    }

    /**
     * Returns the live list itself rather than a copy, so changes made by callers affect this
     * entity.
     */
    public List<TransitTargetInfo> getCachedTargets() {
        return cachedTargets;
    }

    /**
     * Gives an empty string when no name is set, never null.
     */
    public String getCustomNameString() {
        return customName == null ? "" : customName;
    }

    /**
     * Trims the input, and null or blank input clears the name. For example, "  Base  " is stored
     * as "Base", while "   " stores null so the label falls back to coordinates.
     */
    public void setCustomNameString(String name) {
        String trimmed = name == null ? "" : name.trim();
        this.customName = trimmed.isEmpty() ? null : trimmed;
        sync();
    }

    /**
     * Without a usable name, a block at (10, 64, -3) is labelled "10, 64, -3". isBlank also
     * catches untrimmed names that arrive through loadAdditional.
     */
    public String getTransitLabel() {
        return (customName == null || customName.isBlank())
                ? worldPosition.getX() + ", " + worldPosition.getY() + ", " + worldPosition.getZ()
                : customName;
    }

    /**
     * Does nothing until the entity has a level. Afterwards it replaces the whole list with the
     * current search result.
     */
    public void refreshTransitTargets() {
        if (level == null) {
            return;
        }

        cachedTargets.clear();
        for (PathTarget target : findReachableTransitTargets()) {
            // Distance is the rounded straight line between the two blocks, not the length of the
            // relay path. An offset of (3, 0, 4) gives distSqr 25, so the distance is 5.
            int distance = (int) Math.round(Math.sqrt(this.worldPosition.distSqr(target.pos())));
            cachedTargets.add(new TransitTargetInfo(target.pos(), target.label(), distance, calculateXpCost(distance), calculateChargeTicks(distance)));
        }
        sync();
    }

    /**
     * Re-runs the search first, so the target must be reachable right now, not merely present in
     * an older list. Levels are only checked here and deducted at the end of the charge. A
     * successful call replaces any charge already under way.
     */
    public boolean startTeleport(ServerPlayer player, BlockPos targetPos) {
        if (!(level instanceof ServerLevel)) {
            return false;
        }

        refreshTransitTargets();
        TransitTargetInfo targetInfo = cachedTargets.stream()
                .filter(info -> info.pos().equals(targetPos))
                .findFirst()
                .orElse(null);

        if (targetInfo == null) {
            return false;
        }

        if (player.experienceLevel < targetInfo.levelCost()) {
            player.sendSystemMessage(Component.translatable("message.the_echoed_realms.transit_not_enough_xp", targetInfo.levelCost()));
            return false;
        }

        this.chargingPlayerId = player.getUUID();
        // An immutable copy is stored because the caller's position may be mutable.
        this.chargingTargetPos = targetPos.immutable();
        this.pendingXpCost = targetInfo.levelCost();
        this.totalChargeTicks = targetInfo.chargeTicks();
        this.remainingChargeTicks = targetInfo.chargeTicks();
        sync();
        return true;
    }

    /**
     * Runs every server tick and returns at once when no charge is pending. Any failure path calls
     * cancelTeleport, so the charge must be restarted with startTeleport.
     */
    private void tickTeleportCharge(ServerLevel serverLevel) {
        if (chargingPlayerId == null || chargingTargetPos == null) {
            return;
        }

        // The player is looked up only in this level, so a player who has logged out or changed
        // dimension cancels the charge.
        Player player = serverLevel.getPlayerByUUID(chargingPlayerId);
        if (!(player instanceof ServerPlayer serverPlayer) || !serverPlayer.isAlive()) {
            cancelTeleport();
            return;
        }

        // Measured from the block's center, which is half a block below the top face. A player
        // standing on top in the middle is 0.5 away and can drift about 1.36 blocks sideways
        // before cancelling.
        if (serverPlayer.position().distanceTo(Vec3.atCenterOf(worldPosition)) > 1.45D) {
            serverPlayer.sendSystemMessage(Component.translatable("message.the_echoed_realms.transit_cancelled"));
            cancelTeleport();
            return;
        }

        // Effects run before the decrement, so spawnChargeEffects sees the count from the start of
        // this tick.
        spawnChargeEffects(serverLevel, serverPlayer);
        remainingChargeTicks--;

        // With a charge of N ticks, the teleport happens on the Nth tick after startTeleport.
        if (remainingChargeTicks > 0) {
            return;
        }

        // Levels are checked again because the player may have spent some during the charge.
        if (serverPlayer.experienceLevel < pendingXpCost) {
            serverPlayer.sendSystemMessage(Component.translatable("message.the_echoed_realms.transit_not_enough_xp", pendingXpCost));
            cancelTeleport();
            return;
        }

        Vec3 destination = resolveDestination(serverLevel, chargingTargetPos);
        if (destination == null) {
            serverPlayer.sendSystemMessage(Component.translatable("message.the_echoed_realms.transit_destination_blocked"));
            cancelTeleport();
            return;
        }

        // Levels are only taken after the destination check passes, so a blocked destination costs
        // nothing.
        serverPlayer.giveExperienceLevels(-pendingXpCost);
        serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, destination.x, destination.y + 0.6D, destination.z, 20, 0.25D, 0.4D, 0.25D, 0.05D);
        serverLevel.playSound(null, worldPosition, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.9f, 0.8f);
        serverLevel.playSound(null, chargingTargetPos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.9f, 1.1f);
        serverPlayer.teleportTo(destination.x, destination.y, destination.z);
        // Also clears state after a successful teleport.
        cancelTeleport();
    }

    private void spawnChargeEffects(ServerLevel serverLevel, ServerPlayer player) {
        Vec3 center = Vec3.atCenterOf(worldPosition);
        serverLevel.sendParticles(ParticleTypes.SCULK_SOUL, center.x, center.y + 0.25D, center.z, 4, 0.22D, 0.12D, 0.22D, 0.01D);
        serverLevel.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 0.9D, player.getZ(), 3, 0.14D, 0.25D, 0.14D, 0.02D);

        // Plays a rising charge sound every 8 ticks. With 75 total ticks, the sound first plays at
        // 72 remaining, with progress 0.04 and pitch about 0.73, and last plays at 8 remaining,
        // with pitch about 1.41.
        if (remainingChargeTicks % 8 == 0) {
            // Math.max guards the division when totalChargeTicks is 0, for example when the tag
            // lacked that field.
            float progress = 1.0f - ((float) remainingChargeTicks / Math.max(1, totalChargeTicks));
            float pitch = 0.7f + progress * 0.8f;
            serverLevel.playSound(null, worldPosition, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 0.8f, pitch);
        }
    }

    @Nullable
    private Vec3 resolveDestination(ServerLevel serverLevel, BlockPos targetPos) {
        BlockPos base = targetPos.above();
        BlockPos upper = base.above();
        if ((!serverLevel.getBlockState(base).canBeReplaced() && !serverLevel.getBlockState(base).isAir())
                || (!serverLevel.getBlockState(upper).canBeReplaced() && !serverLevel.getBlockState(upper).isAir())) {
            return null;
        }

        return new Vec3(targetPos.getX() + 0.5D, targetPos.getY() + 1.0D, targetPos.getZ() + 0.5D);
    }

    /**
     * Used both for aborting and for finishing a teleport. sync sends the cleared state to
     * clients.
     */
    private void cancelTeleport() {
        chargingPlayerId = null;
        chargingTargetPos = null;
        remainingChargeTicks = 0;
        totalChargeTicks = 0;
        pendingXpCost = 0;
        sync();
    }

    // Breadth-first search across sculk relay blocks to find other transits connected to this one.
    private List<PathTarget> findReachableTransitTargets() {
        // Each queue entry is the full path from this block, and its last element is the node to
        // expand next.
        List<PathTarget> foundTargets = new ArrayList<>();
        Queue<List<BlockPos>> queue = new LinkedList<>();
        Set<BlockPos> visited = new HashSet<>();

        List<BlockPos> startPath = new ArrayList<>();
        startPath.add(this.worldPosition);
        queue.add(startPath);
        // Marking the start as visited keeps this transit out of its own results.
        visited.add(this.worldPosition);

        while (!queue.isEmpty()) {
            List<BlockPos> currentPath = queue.poll();
            BlockPos currentNode = currentPath.getLast();

            // Over-long paths are dropped here, before their neighbours are scanned.
            if (currentPath.size() > MAX_HOPS + 1) {
                continue;
            }

            // Every expanded node scans its whole cube, so cost grows with the number of relays
            // reached. The visited set ensures each position is queued or reported at most once.
            for (BlockPos neighborPos : getRelaysInRange(currentNode, RELAY_RANGE)) {
                if (visited.contains(neighborPos)) {
                    continue;
                }

                BlockState neighborState = level.getBlockState(neighborPos);

                // Transit blocks count as relays in getRelaysInRange but are caught here first.
                // They are reported and never queued, so the search does not pass through another
                // transit.
                if (neighborState.is(EchoedRealmsRegisters.SCULK_ECHO_TRANSIT.get()) && !neighborPos.equals(this.worldPosition)) {
                    List<BlockPos> fullPath = new ArrayList<>(currentPath);
                    fullPath.add(neighborPos);
                    // Coordinates serve as the fallback label when no matching block entity is
                    // present at that position.
                    String label = neighborPos.getX() + ", " + neighborPos.getY() + ", " + neighborPos.getZ();
                    if (level.getBlockEntity(neighborPos) instanceof SculkEchoTransitBlockEntity transitBlockEntity) {
                        label = transitBlockEntity.getTransitLabel();
                    }
                    foundTargets.add(new PathTarget(neighborPos.immutable(), label, fullPath));
                    visited.add(neighborPos);
                } else if (isRelayBlock(neighborState)) {
                    visited.add(neighborPos);
                    List<BlockPos> newPath = new ArrayList<>(currentPath);
                    newPath.add(neighborPos);
                    queue.add(newPath);
                }
            }
        }

        return foundTargets;
    }

    /**
     * Seven block types link the network. Transit blocks are included so that getRelaysInRange
     * also returns them.
     */
    private boolean isRelayBlock(BlockState state) {
        return state.is(Blocks.SCULK)
                || state.is(Blocks.SCULK_VEIN)
                || state.is(Blocks.SCULK_SENSOR)
                || state.is(Blocks.SCULK_CATALYST)
                || state.is(Blocks.SCULK_SHRIEKER)
                || state.is(EchoedRealmsRegisters.SCULK_NODE.get())
                || state.is(EchoedRealmsRegisters.SCULK_ECHO_TRANSIT.get());
    }

    private List<BlockPos> getRelaysInRange(BlockPos center, int range) {
        List<BlockPos> relays = new ArrayList<>();
        // betweenClosed reuses one mutable position while iterating, so each match must be made
        // immutable before it is stored.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-range, -range, -range), center.offset(range, range, range))) {
            if (!pos.equals(center) && isRelayBlock(level.getBlockState(pos))) {
                relays.add(pos.immutable());
            }
        }
        return relays;
    }

    /**
     * Costs 1 level plus one level per started 160 blocks. Distances 1 to 160 cost 2 levels, and
     * 161 costs 3.
     */
    private int calculateXpCost(int distance) {
        return Math.max(1, 1 + (int) Math.ceil(distance / 160.0D));
    }

    /**
     * Charge takes 30 ticks plus 0.45 ticks per block, rounded up. Distance 1 gives 31 ticks, and
     * distance 200 gives 120 ticks.
     */
    private int calculateChargeTicks(int distance) {
        return Math.max(30, 30 + (int) Math.ceil(distance * 0.45D));
    }

    /**
     * setChanged marks the chunk for saving. sendBlockUpdated makes the server send
     * getUpdatePacket to clients tracking this block.
     */
    private void sync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag transitTargets = new ListTag();
        for (TransitTargetInfo info : cachedTargets) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", info.pos().asLong());
            entry.putString("Name", info.name());
            entry.putInt("Distance", info.distance());
            entry.putInt("LevelCost", info.levelCost());
            entry.putInt("ChargeTicks", info.chargeTicks());
            transitTargets.add(entry);
        }
        tag.put("TransitTargets", transitTargets);
        if (customName != null) {
            tag.putString("CustomName", customName);
        }
        if (chargingPlayerId != null) {
            tag.putUUID("ChargingPlayer", chargingPlayerId);
        }
        if (chargingTargetPos != null) {
            tag.putLong("ChargingTarget", chargingTargetPos.asLong());
        }
        tag.putInt("RemainingChargeTicks", remainingChargeTicks);
        tag.putInt("TotalChargeTicks", totalChargeTicks);
        tag.putInt("PendingXpCost", pendingXpCost);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        cachedTargets.clear();
        // A missing key yields an empty list, so older or empty tags load with no targets.
        ListTag transitTargets = tag.getList("TransitTargets", Tag.TAG_COMPOUND);
        for (int i = 0; i < transitTargets.size(); i++) {
            CompoundTag entry = transitTargets.getCompound(i);
            cachedTargets.add(new TransitTargetInfo(
                    BlockPos.of(entry.getLong("Pos")),
                    entry.getString("Name"),
                    entry.getInt("Distance"),
                    entry.contains("LevelCost") ? entry.getInt("LevelCost") : entry.getInt("XpCost"),
                    entry.getInt("ChargeTicks")
            ));
        }
        // Missing keys restore the null and zero defaults, which leaves no charge pending.
        customName = tag.contains("CustomName") ? tag.getString("CustomName") : null;
        chargingPlayerId = tag.hasUUID("ChargingPlayer") ? tag.getUUID("ChargingPlayer") : null;
        chargingTargetPos = tag.contains("ChargingTarget") ? BlockPos.of(tag.getLong("ChargingTarget")) : null;
        remainingChargeTicks = tag.getInt("RemainingChargeTicks");
        totalChargeTicks = tag.getInt("TotalChargeTicks");
        pendingXpCost = tag.getInt("PendingXpCost");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's payload comes from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Row data for each reachable transit, exposed publicly through getCachedTargets.
     */
    public record TransitTargetInfo(BlockPos pos, String name, int distance, int levelCost, int chargeTicks) {
    }

    /**
     * Search result holding the target, its label, and the positions from this transit through the
     * relays to the target.
     */
    private record PathTarget(BlockPos pos, String label, List<BlockPos> path) {
    }
}
