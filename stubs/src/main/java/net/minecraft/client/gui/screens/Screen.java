// Stand-in for Minecraft's Screen: widgets, rendering to text, keys and typed characters.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * The background draws nothing, and escape always closes without asking shouldCloseOnEsc. Keys go
 * only to focused widgets, with no tab navigation, unlike Minecraft's screen.
 */
public abstract class Screen {
    public static final int KEY_ESCAPE = 256;
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        renderables.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return renderables;
    }

    public void tick() {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : renderables) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Focuses one widget, as a click on it does. */
    public void setFocused(AbstractWidget focused) {
        renderables.forEach(widget -> widget.setFocused(widget == focused));
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE) {
            onClose();
            return true;
        }
        return renderables.stream().anyMatch(widget -> widget.isFocused() && widget.keyPressed(keyCode, scanCode, modifiers));
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return renderables.stream().anyMatch(widget -> widget.isFocused() && widget.charTyped(codePoint, modifiers));
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}
