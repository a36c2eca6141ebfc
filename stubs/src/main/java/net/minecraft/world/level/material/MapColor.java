// Stand-in for Minecraft's MapColor: the map colours the mod's blocks name.
package net.minecraft.world.level.material;

public record MapColor(int color) {
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);
    public static final MapColor COLOR_BLUE = new MapColor(0x334CB2);
}
