// Stand-in for Forge's registry: named entries in registration order.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<T> {
    ResourceKey<?> getRegistryKey();

    ResourceLocation getKey(T value);

    T getValue(ResourceLocation key);

    Collection<T> getValues();

    void register(ResourceLocation key, T value);

    /**
     * Never locked, unlike Forge's registries, which reject registration once loading ends.
     */
    final class Simple<T> implements IForgeRegistry<T> {
        private final ResourceKey<?> key;
        private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

        Simple(String name) {
            this.key = new ResourceKey<>(new ResourceLocation(name));
        }

        @Override
        public ResourceKey<?> getRegistryKey() {
            return key;
        }

        @Override
        public ResourceLocation getKey(T value) {
            return entries.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
        }

        /**
         * Unknown ids give null, even for blocks, where Forge returns air.
         */
        @Override
        public T getValue(ResourceLocation id) {
            return entries.get(id);
        }

        @Override
        public Collection<T> getValues() {
            return entries.values();
        }

        @Override
        public void register(ResourceLocation id, T value) {
            if (entries.putIfAbsent(id, value) != null) {
                throw new IllegalStateException("Duplicate registration " + id);
            }
        }
    }
}
