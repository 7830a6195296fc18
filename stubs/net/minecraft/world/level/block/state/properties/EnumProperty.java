// Stand-in for the host game (Minecraft): an enum property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, List<T> values) {
        super(name);
        // An empty list is kept as given here, where the game's EnumProperty throws
        // IllegalArgumentException.
        this.values = values;
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, List<T> values) {
        return new EnumProperty<>(name, values);
    }

    @Override public List<T> getPossibleValues() { return values; }
}
