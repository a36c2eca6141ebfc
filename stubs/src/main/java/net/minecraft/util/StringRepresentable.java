// Stand-in for Minecraft's StringRepresentable: a value's name in block states and saved data.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
