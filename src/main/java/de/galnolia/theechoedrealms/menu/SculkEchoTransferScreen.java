package de.galnolia.theechoedrealms.menu;

import de.galnolia.theechoedrealms.blocks.SculkEchoTransferBlock;
import de.galnolia.theechoedrealms.network.TransferModeChangePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Screen for a sculk node: the two code slots and a button that shows the node's mode and asks
 * the server to cycle it.
 */
public class SculkEchoTransferScreen extends AbstractContainerScreen<SculkEchoTransferMenu> {
    private static final ResourceLocation GUI = ResourceLocation.fromNamespaceAndPath("the_echoed_realms", "textures/gui/sculk_node.png");

    private Button modeButton;

    public SculkEchoTransferScreen(SculkEchoTransferMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // Only the position is sent; the server picks the next mode itself.
        modeButton = this.addRenderableWidget(Button.builder(modeLabel(), button ->
                PacketDistributor.sendToServer(new TransferModeChangePacket(menu.getBlockEntity().getBlockPos())))
                .bounds(this.leftPos + 120, this.topPos + 34, 48, 18).build());
    }

    /**
     * The label is read from the block state on every frame, so it follows mode changes made by
     * the button, the wrench or anyone else.
     */
    private Component modeLabel() {
        return Component.literal("Mode: " + menu.getBlockEntity().getBlockState().getValue(SculkEchoTransferBlock.MODE).getSerializedName());
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // The texture size is given as the image size, so the whole file is mapped onto the panel.
        guiGraphics.blit(GUI, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight, this.imageWidth, this.imageHeight);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Set before super.render so this frame already draws the current mode.
        modeButton.setMessage(modeLabel());
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so tooltips appear above slots and widgets.
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }
}
