/*
 * Client screen for a sculk echo transit block. It has a name box and a paged list of target
 * buttons. Typing in the box sends a rename packet to the server whenever the text differs from
 * the last value sent. Target rows come from the block entity's cached targets, three per page,
 * and pressing one sends a teleport request. The rows and the page buttons are rebuilt on init and
 * on every container tick, so they follow changes to the cached list while the screen is open.
 */
package de.galnolia.theechoedrealms.menu;

import de.galnolia.theechoedrealms.entities.SculkEchoTransitBlockEntity;
import de.galnolia.theechoedrealms.network.TransitRenamePacket;
import de.galnolia.theechoedrealms.network.TransitTeleportPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public class SculkEchoTransitScreen extends AbstractContainerScreen<SculkEchoTransitMenu> {
    private static final ResourceLocation GUI = ResourceLocation.fromNamespaceAndPath("the_echoed_realms", "textures/gui/sculk_echo_transit.png");
    /**
     * This also sets how many target buttons `init` creates.
     */
    private static final int ENTRIES_PER_PAGE = 3;

    private final List<Button> targetButtons = new ArrayList<>();
    private EditBox nameField;
    private Button previousPageButton;
    private Button nextPageButton;
    /**
     * Zero-based page index. `refreshTargetButtons` clamps it down when the target list shrinks.
     */
    private int page;
    /**
     * Last name sent to the server. The responder compares against it so that an unchanged value
     * sends no packet.
     */
    private String lastSentName = "";

    public SculkEchoTransitScreen(SculkEchoTransitMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 190;
        this.inventoryLabelY = 96;
    }

    @Override
    protected void init() {
        super.init();
        this.titleLabelX = 0;
        this.titleLabelY = 0;

        nameField = new EditBox(this.font, this.leftPos + 14, this.topPos + 23, 148, 16, Component.empty());
        nameField.setMaxLength(32);
        nameField.setValue(menu.getBlockEntity().getCustomNameString());
        nameField.setHint(Component.literal("Name"));
        // `setValue` ran before the responder was attached, so opening the screen sends nothing.
        // Seeding here means only real edits differ. After that, each edit sends its own packet.
        lastSentName = nameField.getValue();
        nameField.setResponder(value -> {
            if (!value.equals(lastSentName)) {
                lastSentName = value;
                PacketDistributor.sendToServer(new TransitRenamePacket(menu.getBlockEntity().getBlockPos(), value));
            }
        });
        this.addRenderableWidget(nameField);

        previousPageButton = this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
            if (page > 0) {
                page--;
                refreshTargetButtons();
            }
        }).bounds(this.leftPos + 14, this.topPos + 77, 20, 16).build());
        nextPageButton = this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
            // Example: 7 targets give (7-1)/3 = 2, so pages 0 to 2. With 0 targets, Java division
            // gives (-1)/3 = 0, and `max` keeps it at 0.
            int maxPage = Math.max(0, (menu.getBlockEntity().getCachedTargets().size() - 1) / ENTRIES_PER_PAGE);
            if (page < maxPage) {
                page++;
                refreshTargetButtons();
            }
        }).bounds(this.leftPos + 142, this.topPos + 77, 20, 16).build());

        for (int i = 0; i < ENTRIES_PER_PAGE; i++) {
            // A copy of `i` is needed because the lambda cannot capture the changing loop
            // variable.
            int buttonIndex = i;
            Button button = this.addRenderableWidget(Button.builder(Component.empty(), pressed -> {
                SculkEchoTransitBlockEntity.TransitTargetInfo info = getTargetForVisibleIndex(buttonIndex);
                if (info != null) {
                    // Sends both this transit's position and the chosen target's position. The
                    // client only asks, and the packet carries the request to the server.
                    PacketDistributor.sendToServer(new TransitTeleportPacket(menu.getBlockEntity().getBlockPos(), info.pos()));
                }
            }).bounds(this.leftPos + 14, this.topPos + 43 + i * 14, 148, 10).build());
            targetButtons.add(button);
        }

        refreshTargetButtons();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        refreshTargetButtons();
    }

    /**
     * Left empty on purpose: the title and inventory label are drawn in `render` at absolute
     * coordinates instead.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.blit(GUI, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight, this.imageWidth, this.imageHeight);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first so that the widgets, the texture from `renderBg` and the
        // tooltips appear on top of it.
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderTooltip(guiGraphics, mouseX, mouseY);

        guiGraphics.drawString(this.font, Component.translatable("gui.the_echoed_realms.transit_title"), this.leftPos + 8, this.topPos + 8, 0x404040, false);
        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.leftPos + 8, this.topPos + this.inventoryLabelY, 0x404040, false);
    }

    private void refreshTargetButtons() {
        List<SculkEchoTransitBlockEntity.TransitTargetInfo> targets = menu.getBlockEntity().getCachedTargets();
        int maxPage = Math.max(0, (targets.size() - 1) / ENTRIES_PER_PAGE);
        // Keeps the current page valid after targets disappear, for example moving from page 2 to
        // page 1 when only 4 remain.
        if (page > maxPage) {
            page = maxPage;
        }
        for (int i = 0; i < targetButtons.size(); i++) {
            Button button = targetButtons.get(i);
            SculkEchoTransitBlockEntity.TransitTargetInfo info = getTargetForVisibleIndex(i);
            // Rows past the end of the list are hidden and disabled, so they cannot be pressed.
            button.visible = info != null;
            button.active = info != null;
            if (info != null) {
                // Integer division truncates, so 50 ticks show as 2s. Anything under 20 ticks
                // would give 0, and `max` raises that to 1s.
                int seconds = Math.max(1, info.chargeTicks() / 20);
                button.setMessage(Component.literal(info.name() + "  |  Lv." + info.levelCost() + "  |  " + seconds + "s"));
            }
        }
        // With a single page, both arrows are hidden.
        previousPageButton.visible = maxPage > 0;
        nextPageButton.visible = maxPage > 0;
        previousPageButton.active = page > 0;
        nextPageButton.active = page < maxPage;
    }

    private SculkEchoTransitBlockEntity.TransitTargetInfo getTargetForVisibleIndex(int visibleIndex) {
        // Example: page 1, row 2 maps to target index 5. Out-of-range indexes return null, which
        // callers treat as an empty row.
        int targetIndex = page * ENTRIES_PER_PAGE + visibleIndex;
        List<SculkEchoTransitBlockEntity.TransitTargetInfo> targets = menu.getBlockEntity().getCachedTargets();
        return targetIndex >= 0 && targetIndex < targets.size() ? targets.get(targetIndex) : null;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While typing, the inventory key is swallowed so the screen does not close.
        if (nameField != null && nameField.isFocused() && this.minecraft != null && this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            return true;
        }
        // The name field gets keys first, so editing keys are not also handled by the screen.
        if (nameField != null && nameField.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (nameField != null && nameField.charTyped(codePoint, modifiers)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }
}
