/*
 * Declares the mod's blocks, block items, the wrench item and two menu types as static holders.
 * Each one queues itself in a deferred register when this class loads. Blocks and items go into
 * the shared registers in TheEchoedRealms, while menu types go into MENU_TYPES here, which the mod
 * constructor attaches to the bus after calling init.
 */
package de.galnolia.theechoedrealms.blocks;

import de.galnolia.theechoedrealms.TheEchoedRealms;
import de.galnolia.theechoedrealms.items.SculkWrenchItem;
import de.galnolia.theechoedrealms.menu.SculkEchoTransferMenu;
import de.galnolia.theechoedrealms.menu.SculkEchoTransitMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EchoedRealmsRegisters {
    // Registriere MenuType
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, TheEchoedRealms.MODID);
    // SCULK NODE BLOCKS
    public static final DeferredBlock<SculkEchoTransferBlock> SCULK_NODE = TheEchoedRealms.BLOCKS.register("sculk_node",
            () -> new SculkEchoTransferBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(3f).sound(SoundType.SCULK_SENSOR).lightLevel((state) -> {
                return state.getValue(SculkEchoTransferBlock.MODE) == SculkEchoTransferBlock.Mode.INPUT ? 12 : 4;
            }).noOcclusion()));
    /**
     * The item shares the block's id "sculk_node", and placing it puts down the block in its
     * default state.
     */
    public static final DeferredItem<BlockItem> SCULK_NODE_ITEM = TheEchoedRealms.ITEMS.registerSimpleBlockItem("sculk_node", SCULK_NODE);
    //SCULK ECHO TRANSIT BLOCKS
    public static final DeferredBlock<SculkEchoTransitBlock> SCULK_ECHO_TRANSIT = TheEchoedRealms.BLOCKS.register("sculk_echo_transit",
            () -> new SculkEchoTransitBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLUE).strength(4f).sound(SoundType.SCULK_CATALYST).lightLevel((state) -> {
                // The transit block glows at a fixed level 10 whatever its state.
                return 10;
            }).noOcclusion()));
    public static final DeferredItem<BlockItem> SCULK_ECHO_TRANSIT_ITEM = TheEchoedRealms.ITEMS.registerSimpleBlockItem("sculk_echo_transit", SCULK_ECHO_TRANSIT);

    //OTHER ITEMS
    public static final DeferredItem<SculkWrenchItem> SCULK_WRENCH = TheEchoedRealms.ITEMS.register("sculk_wrench",
            () -> new SculkWrenchItem(new Item.Properties().stacksTo(1)));

    //MENUS
    // Registriere MenuType mit IMenuTypeExtension.create()
    public static final DeferredHolder<MenuType<?>, MenuType<SculkEchoTransferMenu>> SCULK_NODE_MENU = MENU_TYPES.register(
            "sculk_node_menu",
            () -> IMenuTypeExtension.create((windowId, inv, data) ->
                    new SculkEchoTransferMenu(windowId, inv, data))
    );
    // Registriere MenuType
    public static final DeferredHolder<MenuType<?>, MenuType<SculkEchoTransitMenu>> SCULK_ECHO_TRANSIT_MENU = MENU_TYPES.register(
            "sculk_echo_transit_menu",
            () -> IMenuTypeExtension.create((windowId, inv, data) ->
                    new SculkEchoTransitMenu(windowId, inv, data))
    );


    /**
     * Intentionally empty; calling it forces this class to load so the static registrations above
     * run.
     */
    public static void init() {

    }
}
