// Stand-in for Minecraft's ResourceKey: names one registry.
package net.minecraft.resources;

public record ResourceKey<T>(String location) {
}
