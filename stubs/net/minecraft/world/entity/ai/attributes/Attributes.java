// Stand-in for the host game (Minecraft).
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("max_health");

    private Attributes() {}
}
