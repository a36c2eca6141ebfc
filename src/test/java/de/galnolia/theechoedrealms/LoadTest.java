/*
 * Checks that Launcher.load registers every block, item, block entity type, menu, creative tab,
 * server-bound packet type and screen the mod declares. It also checks that node and transit block
 * states give the expected light levels.
 */
package de.galnolia.theechoedrealms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galnolia.theechoedrealms.blocks.EchoedRealmsRegisters;
import de.galnolia.theechoedrealms.blocks.SculkEchoTransferBlock;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class LoadTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(TheEchoedRealms.MODID, path);
    }

    @Test
    void theLoaderRegistersEverythingTheModDeclares() {
        // load returns a printed report, which is checked further down for the creative tab line.
        String report = Launcher.load();

        assertTrue(BuiltInRegistries.get(Registries.BLOCK).keySet().containsAll(List.of(id("sculk_node"), id("sculk_echo_transit"))));
        assertTrue(BuiltInRegistries.get(Registries.ITEM).keySet().containsAll(List.of(id("sculk_node"), id("sculk_echo_transit"), id("sculk_wrench"))));
        assertTrue(BuiltInRegistries.get(Registries.BLOCK_ENTITY_TYPE).keySet().containsAll(List.of(id("sculk_node_entity"), id("sculk_echo_transit_entity"))));
        assertTrue(BuiltInRegistries.get(Registries.MENU).keySet().containsAll(List.of(id("sculk_node_menu"), id("sculk_echo_transit_menu"))));

        CreativeModeTab tab = BuiltInRegistries.get(Registries.CREATIVE_MODE_TAB).get(id("tab"));
        assertEquals("The Echoed Realms", tab.getDisplayName().getString());
        assertEquals(EchoedRealmsRegisters.SCULK_NODE_ITEM.get(), tab.getIconItem().getItem());
        // The tab must list exactly these three items in this order, with the node item first,
        // matching the icon checked above.
        assertEquals(List.of(EchoedRealmsRegisters.SCULK_NODE_ITEM.get(), EchoedRealmsRegisters.SCULK_ECHO_TRANSIT_ITEM.get(),
                EchoedRealmsRegisters.SCULK_WRENCH.get()), tab.getDisplayItems());
        assertTrue(report.contains("creative tab \"The Echoed Realms\", icon Sculk Node"), report);

        // The packet IDs are compared as a list, so the four server-bound payloads must be
        // registered in exactly this order.
        assertEquals(List.of(id("mode_change"), id("transit_mode_change"), id("transit_rename"), id("transit_teleport")),
                PayloadRegistrar.TO_SERVER.keySet().stream().map(type -> type.id()).toList());
        assertTrue(RegisterMenuScreensEvent.SCREENS.keySet().containsAll(List.of(
                EchoedRealmsRegisters.SCULK_NODE_MENU.get(), EchoedRealmsRegisters.SCULK_ECHO_TRANSIT_MENU.get())));

        // The default node state gives light 12, while OUTPUT and NONE give 4. NodeMenuTest shows
        // that a freshly placed node, with no mode given, is in input mode.
        var node = EchoedRealmsRegisters.SCULK_NODE.get().defaultBlockState();
        assertEquals(12, node.getLightEmission());
        assertEquals(4, node.setValue(SculkEchoTransferBlock.MODE, SculkEchoTransferBlock.Mode.OUTPUT).getLightEmission());
        assertEquals(4, node.setValue(SculkEchoTransferBlock.MODE, SculkEchoTransferBlock.Mode.NONE).getLightEmission());
        assertEquals(10, EchoedRealmsRegisters.SCULK_ECHO_TRANSIT.get().defaultBlockState().getLightEmission());
    }
}
