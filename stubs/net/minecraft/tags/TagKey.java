// Stand-in for the host game (Minecraft): a tag name; blocks and items list the tags they are in.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<T> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<T> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }
}
