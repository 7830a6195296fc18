// Stand-in for the host game (Minecraft): registry keys.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class Registries {
    /**
     * Typed by element, unlike Minecraft's ResourceKey<Registry<Block>>.
     */
    public static final ResourceKey<Block> BLOCK = new ResourceKey<>(Identifier.withDefaultNamespace("block"));
    public static final ResourceKey<Item> ITEM = new ResourceKey<>(Identifier.withDefaultNamespace("item"));

    private Registries() {}
}
