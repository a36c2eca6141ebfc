// Stand-in for Minecraft's Blocks: air, stone and the sculk blocks the relays are made of.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().replaceable()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block SCULK = register("sculk", new Block(Properties.of()));
    /**
     * Vein, catalyst and shrieker are plain Blocks with no block states here; Minecraft gives each
     * its own block class.
     */
    public static final Block SCULK_VEIN = register("sculk_vein", new Block(Properties.of().replaceable()));
    public static final Block SCULK_SENSOR = register("sculk_sensor", new SculkSensorBlock(Properties.of()));
    public static final Block SCULK_CATALYST = register("sculk_catalyst", new Block(Properties.of()));
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", new Block(Properties.of()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        BuiltInRegistries.get(Registries.BLOCK).put(ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
        return block;
    }
}
