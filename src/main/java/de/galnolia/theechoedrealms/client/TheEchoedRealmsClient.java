/*
 * Registers a client-side screen for each of the mod's two menu types when the menu-screen
 * registration event fires on the mod bus, so opening either menu shows its matching screen.
 */
package de.galnolia.theechoedrealms.client;

import de.galnolia.theechoedrealms.blocks.EchoedRealmsRegisters;
import de.galnolia.theechoedrealms.menu.SculkEchoTransferMenu;
import de.galnolia.theechoedrealms.menu.SculkEchoTransferScreen;
import de.galnolia.theechoedrealms.menu.SculkEchoTransitMenu;
import de.galnolia.theechoedrealms.menu.SculkEchoTransitScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "the_echoed_realms", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TheEchoedRealmsClient {
    /**
     * Private, because the class is only a holder for the static event handler.
     */
    private TheEchoedRealmsClient() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // The factory receives the menu under its general type and casts it to the transfer menu
        // that the screen needs.
        event.register(
                EchoedRealmsRegisters.SCULK_NODE_MENU.get(),
                (menu, inventory, title) -> new SculkEchoTransferScreen((SculkEchoTransferMenu) menu, inventory, title)
        );

        // The transit menu is paired with its screen in the same way.
        event.register(
                EchoedRealmsRegisters.SCULK_ECHO_TRANSIT_MENU.get(),
                (menu, inventory, title) -> new SculkEchoTransitScreen((SculkEchoTransitMenu) menu, inventory, title)
        );
    }
}
