// Stand-in for Minecraft's Registries: the keys of the registries the mod fills.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Each key wraps a bare name, not a registry ResourceLocation as in Minecraft.
 */
public final class Registries {
    public static final ResourceKey<Block> BLOCK = new ResourceKey<>("block");
    public static final ResourceKey<Item> ITEM = new ResourceKey<>("item");
    public static final ResourceKey<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new ResourceKey<>("block_entity_type");
    public static final ResourceKey<MenuType<?>> MENU = new ResourceKey<>("menu");
    public static final ResourceKey<CreativeModeTab> CREATIVE_MODE_TAB = new ResourceKey<>("creative_mode_tab");

    private Registries() {
    }
}
