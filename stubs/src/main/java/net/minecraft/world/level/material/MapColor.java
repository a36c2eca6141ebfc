// Stand-in for Minecraft's MapColor: the map colours the mod's blocks name.
package net.minecraft.world.level.material;

public record MapColor(String name) {
    public static final MapColor COLOR_BLACK = new MapColor("color_black");
    public static final MapColor COLOR_BLUE = new MapColor("color_blue");
}
