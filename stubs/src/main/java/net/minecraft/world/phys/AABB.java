// Stand-in for Minecraft's AABB: an axis-aligned box.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class AABB {
    private final Vec3 min;
    private final Vec3 max;

    public AABB(BlockPos pos) {
        this(new Vec3(pos.getX(), pos.getY(), pos.getZ()), new Vec3(pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1));
    }

    private AABB(Vec3 min, Vec3 max) {
        this.min = min;
        this.max = max;
    }

    public AABB inflate(double amount) {
        Vec3 grow = new Vec3(amount, amount, amount);
        return new AABB(min.subtract(grow), max.add(grow));
    }

    public boolean contains(Vec3 point) {
        // Points on the max faces count as inside here; Minecraft's contains excludes them.
        return point.x >= min.x && point.x <= max.x && point.y >= min.y && point.y <= max.y && point.z >= min.z && point.z <= max.z;
    }
}
