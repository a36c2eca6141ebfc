// Stand-in for Minecraft's ParticleTypes: the particle kinds the mod sends, by name.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final Type SCULK_SOUL = new Type("sculk_soul");
    public static final Type HAPPY_VILLAGER = new Type("happy_villager");
    public static final Type PORTAL = new Type("portal");

    private ParticleTypes() {
    }

    public record Type(String name) {
    }
}
