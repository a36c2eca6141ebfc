// Stand-in for Minecraft's ServerPlayer: opening a menu makes the server menu, then, as the client, its menu and screen.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class ServerPlayer extends Player {
    private int containerCounter;

    public ServerPlayer(ServerLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public void openMenu(MenuProvider provider, BlockPos pos) {
        closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return;
        }
        containerMenu = menu;
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer());
        data.writeBlockPos(pos);
        // Minecraft sends this data to the client in a packet; this stub builds the client menu
        // and screen directly.
        AbstractContainerMenu clientMenu = menu.getType().create(containerCounter, getInventory(), data);
        Minecraft.getInstance().setScreen(RegisterMenuScreensEvent.createScreen(menu.getType(), clientMenu, getInventory(), provider.getDisplayName()));
    }
}
