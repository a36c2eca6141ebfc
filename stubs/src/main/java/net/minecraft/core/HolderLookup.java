// Stand-in for Minecraft's HolderLookup: the registry access that saving and loading pass along.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
