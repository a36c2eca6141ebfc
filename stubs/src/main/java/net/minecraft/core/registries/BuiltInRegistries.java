// Stand-in for Minecraft's BuiltInRegistries: every registry's entries by id, filled by the registry events.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Map<ResourceLocation, Object>> REGISTRIES = new HashMap<>();

    private BuiltInRegistries() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> Map<ResourceLocation, T> get(ResourceKey<T> registry) {
        return (Map<ResourceLocation, T>) REGISTRIES.computeIfAbsent(registry, key -> new LinkedHashMap<>());
    }

    public static ResourceLocation getKey(ResourceKey<?> registry, Object value) {
        // Null when absent; Minecraft's item and block registries give their default, air.
        return get(registry).entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** A registered item, or for the minecraft namespace a plain item made on first use; null otherwise. */
    public static Item item(String id) {
        ResourceLocation location = ResourceLocation.parse(id);
        Map<ResourceLocation, Item> items = get(Registries.ITEM);
        if (!items.containsKey(location) && location.getNamespace().equals("minecraft")) {
            items.put(location, new Item(new Item.Properties()));
        }
        return items.get(location);
    }
}
