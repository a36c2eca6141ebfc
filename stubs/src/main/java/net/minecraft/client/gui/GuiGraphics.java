// Stand-in for Minecraft's GuiGraphics: strings become text lines; a texture is looked up on the class path.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final List<String> lines = new ArrayList<>();
    private int buttons;

    public List<String> lines() {
        return lines;
    }

    /** The number of the next button drawn, counting from 0. */
    public int nextButton() {
        return buttons++;
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        lines.add(text.getString());
        // Returns x; Minecraft returns where the drawn text ends.
        return x;
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        if (GuiGraphics.class.getClassLoader().getResource(path) == null) {
            lines.add("missing texture: " + texture);
        }
    }
}
