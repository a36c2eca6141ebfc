// Stand-in for Minecraft's Entity: position, level, id, age and removal.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public int tickCount;
    private final UUID uuid = UUID.randomUUID();
    private final Level level;
    private Vec3 position;
    private boolean removed;

    protected Entity(Level level, double x, double y, double z) {
        this.level = level;
        this.position = new Vec3(x, y, z);
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(position.x), (int) Math.floor(position.y), (int) Math.floor(position.z));
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void teleportTo(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x, dy = position.y - y, dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** The stand-in world has no physics: an entity stays where it was put. */
    public void setDeltaMovement(double x, double y, double z) {
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    /**
     * Only sets a flag; Minecraft's discard also records a removal reason and tells the level's
     * entity callback.
     */
    public void discard() {
        this.removed = true;
    }
}
