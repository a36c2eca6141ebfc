// Stand-in for Minecraft's SoundEvents: the sounds the mod plays, by name.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = new SoundEvent("block.amethyst_block.chime");
    public static final SoundEvent SCULK_CATALYST_BLOOM = new SoundEvent("block.sculk_catalyst.bloom");
    public static final SoundEvent SCULK_BLOCK_SPREAD = new SoundEvent("block.sculk.spread");
    public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent("entity.enderman.teleport");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = new SoundEvent("block.respawn_anchor.charge");

    private SoundEvents() {
    }

    /**
     * Unlike the game's top-level SoundEvent, this nested record holds only a name.
     */
    public record SoundEvent(String name) {
    }
}
