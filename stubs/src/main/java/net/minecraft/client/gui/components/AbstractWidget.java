// Stand-in for Minecraft's AbstractWidget: position, message, visibility, activity and focus.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Position is fixed and there is no width or height, unlike Minecraft's widget, which can be moved
 * and sized.
 */
public abstract class AbstractWidget {
    public boolean visible = true;
    public boolean active = true;
    protected final int x;
    protected final int y;
    private Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, Component message) {
        this.x = x;
        this.y = y;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            renderWidget(graphics);
        }
    }

    protected abstract void renderWidget(GuiGraphics graphics);

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }
}
