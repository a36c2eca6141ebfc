// Stand-in for NeoForge's RegisterEvent: fired once a registry; entries go into BuiltInRegistries, a name used twice throws.
package net.neoforged.neoforge.registries;

import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<?> registryKey;

    public RegisterEvent(ResourceKey<?> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<?> getRegistryKey() {
        return registryKey;
    }

    /**
     * NeoForge skips entries for registries other than the event's; this stub stores them anyway.
     */
    public <T> void register(ResourceKey<T> registry, ResourceLocation name, T value) {
        Map<ResourceLocation, T> entries = BuiltInRegistries.get(registry);
        if (entries.putIfAbsent(name, value) != null) {
            throw new IllegalStateException("Duplicate registration " + name + " in " + registry.location());
        }
    }
}
