// Stand-in for Minecraft's EditBox: a text field; typing and backspace change its value and call the responder while it has focus.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * There is no cursor, so backspace always drops the last character and typing always appends, and
 * font, width and height are ignored, unlike Minecraft's field, which edits at the cursor.
 */
public class EditBox extends AbstractWidget {
    public static final int KEY_BACKSPACE = 259;
    private String value = "";
    private int maxLength = 32;
    private Component hint = Component.empty();
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value.substring(0, maxLength));
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) {
            responder.accept(this.value);
        }
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || keyCode != KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!isFocused() || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        if (value.length() < maxLength) {
            setValue(value + codePoint);
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics) {
        String shown = value.isEmpty() && !isFocused() ? "(" + hint.getString() + ")" : value + (isFocused() ? "_" : "");
        graphics.drawString(null, Component.literal("text field: " + shown), x, y, 0xFFFFFF, false);
    }
}
