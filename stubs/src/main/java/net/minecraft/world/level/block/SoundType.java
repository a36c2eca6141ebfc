// Stand-in for Minecraft's SoundType: the sound sets the mod's blocks name.
package net.minecraft.world.level.block;

public record SoundType(String name) {
    public static final SoundType SCULK_SENSOR = new SoundType("sculk_sensor");
    public static final SoundType SCULK_CATALYST = new SoundType("sculk_catalyst");
}
