// Stand-in for Minecraft's KeyMapping: a named key bound to a key code.
package net.minecraft.client;

public record KeyMapping(String name, int keyCode) {
    public boolean matches(int keyCode, int scanCode) {
        // scanCode is ignored; Minecraft compares it for scan-code bindings.
        return this.keyCode == keyCode;
    }
}
