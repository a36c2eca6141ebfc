// Stand-in for Minecraft's ServerLevel: the server's world, printing particles, with chunk tickets and players.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * sendParticles prints a line and returns the count, where Minecraft returns how many players it
 * was sent to. getChunk only marks the chunk loaded and returns nothing.
 */
public class ServerLevel extends Level {
    /** Chunks this close to a player (in chunks) are loaded, as with the game's view distance. */
    private static final int VIEW_DISTANCE = 10;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final Set<ChunkPos> loadedChunks = new HashSet<>();

    public ServerLevel() {
        super(false);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public void getChunk(int x, int z) {
        loadedChunks.add(new ChunkPos(x, z));
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        return loadedChunks.contains(chunk) || chunkSource.hasTicket(chunk) || players().stream().anyMatch(player -> {
            ChunkPos at = new ChunkPos(player.blockPosition());
            return Math.max(Math.abs(at.x - chunk.x), Math.abs(at.z - chunk.z)) <= VIEW_DISTANCE;
        });
    }

    public int sendParticles(ParticleTypes.Type type, double x, double y, double z, int count,
                             double xDist, double yDist, double zDist, double speed) {
        System.out.printf(java.util.Locale.ROOT, "[particles] %s x%d at %.2f %.2f %.2f%n", type.name(), count, x, y, z);
        return count;
    }

    public Player getPlayerByUUID(UUID id) {
        return players().stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }
}
