// Stand-in for Minecraft's ServerChunkCache: holds region tickets and counts what is added and removed.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.world.level.ChunkPos;

/**
 * hasTicket matches only a ticket's own chunk, and forceTicks is ignored; Minecraft's region
 * tickets also cover nearby chunks.
 */
public class ServerChunkCache {
    private final Set<List<Object>> tickets = new HashSet<>();
    private int added;
    private int removed;

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        if (tickets.add(List.of(type, pos, distance, value))) {
            added++;
        }
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        if (tickets.remove(List.of(type, pos, distance, value))) {
            removed++;
        }
    }

    public boolean hasTicket(ChunkPos pos) {
        return tickets.stream().anyMatch(ticket -> ticket.get(1).equals(pos));
    }

    public String describe() {
        return tickets.size() + " held (" + added + " added, " + removed + " removed)";
    }

    public int held() {
        return tickets.size();
    }
}
