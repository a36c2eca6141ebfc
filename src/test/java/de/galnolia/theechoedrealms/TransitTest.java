/*
 * Tests the echo transit screen and teleport. Linked transits list each other with a level cost
 * and charge time, and the name field renames a transit or falls back to its coordinates when
 * cleared. A charged teleport moves the player on the 36th tick and takes 2 levels. It is refused
 * without enough levels, cancelled when the player walks off, and refused when the destination is
 * blocked. More than three targets are paged, and the name and targets survive a reload.
 */
package de.galnolia.theechoedrealms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galnolia.theechoedrealms.entities.SculkEchoTransitBlockEntity;

import org.junit.jupiter.api.Test;

class TransitTest {
    /**
     * Transits at 0 0 0, 12 0 0 and 12 0 6, linked through sculk at 6 0 0; the player stands on the first.
     */
    private static Game linked(String... more) {
        Game game = new Game();
        game.run("place 0 0 0 sculk_echo_transit", "place 6 0 0 sculk", "place 12 0 0 sculk_echo_transit",
                "place 12 0 6 sculk_echo_transit", "goto 0 1 0");
        game.run(more);
        return game;
    }

    @Test
    void theScreenListsTheLinkedTransits() {
        String shown = linked().run("use 0 0 0");
        // 12 blocks and round(13.4) = 13 blocks: 1 + ceil(d / 160) = 2 levels, 30 + ceil(0.45 d) = 36 ticks.
        assertTrue(shown.contains("[0] 12, 0, 0  |  Lv.2  |  1s"), shown);
        assertTrue(shown.contains("[1] 12, 0, 6  |  Lv.2  |  1s"), shown);
        assertTrue(shown.contains("Sculk Echo Transit") && shown.contains("text field: (Name)"), shown);
    }

    @Test
    void typingInTheNameFieldRenamesTheTransit() {
        Game game = linked("use 0 0 0", "type Home", "goto 12 1 0");
        SculkEchoTransitBlockEntity home = game.blockEntity(0, 0, 0);
        assertEquals("Home", home.getTransitLabel());
        // The new name is also what another transit's screen shows for this target.
        assertTrue(game.run("use 12 0 0").contains("Home  |  Lv.2  |  1s"));

        // erase 9 removes more characters than the four-letter name holds, and the empty name
        // falls back to the transit's coordinates.
        game.run("goto 0 1 0", "use 0 0 0", "erase 9");
        assertEquals("0, 0, 0", home.getTransitLabel());
        // E opens and closes the inventory, but not while the name field has focus.
        game.run("type Echo");
        assertEquals("Echo", home.getTransitLabel());
    }

    @Test
    void aChargedTeleportLandsOnTheTargetAndCostsItsLevels() {
        // With 5 levels and a 2-level target, 35 ticks leave the player on the transit. The 36th
        // tick lands them at 12.50 1.00 0.50 with 3 levels left.
        Game game = linked("xp 5", "use 0 0 0", "press 0", "tick 35");
        assertEquals("0.50 1.00 0.50", game.launcher.player.position().toString());
        game.run("tick 1");
        assertEquals("12.50 1.00 0.50", game.launcher.player.position().toString());
        assertEquals(3, game.launcher.player.experienceLevel);
    }

    @Test
    void aTeleportIsRefusedOrCancelledWithoutCost() {
        Game game = linked("xp 1", "use 0 0 0");
        // With 1 level the press is refused at once, and 40 ticks later the player has not moved.
        assertTrue(game.run("press 0").contains("[chat] You need 2 experience levels to travel there"));
        game.run("tick 40");
        assertEquals("0.50 1.00 0.50", game.launcher.player.position().toString());

        // Moving 2 blocks off the transit during the charge cancels it, and 40 more ticks after
        // stepping back do not restart it.
        String walked = game.run("xp 5", "press 0", "tick 5", "goto 2 1 0", "tick 1");
        assertTrue(walked.contains("[chat] Teleport cancelled: you moved away from the transit"), walked);
        game.run("goto 0 1 0", "tick 40");
        assertEquals("0.50 1.00 0.50", game.launcher.player.position().toString());

        // Stone at 12 2 0 fills the block where the arriving player's head would be. Within the
        // 36-tick charge the teleport is refused, and the level count stays at 5.
        String blocked = game.run("place 12 2 0 minecraft:stone", "press 0", "tick 36");
        assertTrue(blocked.contains("[chat] Teleport refused: the destination is blocked"), blocked);
        assertEquals("0.50 1.00 0.50", game.launcher.player.position().toString());
        assertEquals(5, game.launcher.player.experienceLevel);
    }

    @Test
    void moreThanThreeTargetsArePaged() {
        // Transits at 6 0 6 and 6 0 -6 raise the target count to four, one more than a page shows.
        Game game = linked("place 6 0 6 sculk_echo_transit", "place 6 0 -6 sculk_echo_transit");
        String first = game.run("use 0 0 0");
        // On page one, [0] is the inactive back arrow and [1] the forward arrow, followed by
        // targets up to [4]; 12, 0, 6 is pushed to page two.
        assertTrue(first.contains("[0] < (inactive)") && first.contains("[1] >") && first.contains("[4] "), first);
        assertFalse(first.contains("12, 0, 6"), first);
        String second = game.run("press 1", "screen");
        // On page two the forward arrow is inactive, and the single remaining target, 12, 0, 6,
        // sits at [2] with nothing at [3].
        assertTrue(second.contains("[1] > (inactive)") && second.contains("[2] 12, 0, 6") && !second.contains("[3] "), second);
    }

    @Test
    void nameAndTargetsSurviveAReload() {
        Game game = linked("use 0 0 0", "type Home");
        SculkEchoTransitBlockEntity before = game.blockEntity(0, 0, 0);
        game.run("reload");
        SculkEchoTransitBlockEntity after = game.blockEntity(0, 0, 0);
        assertNotSame(before, after);
        assertEquals("Home", after.getCustomNameString());
        // The new block entity must hold a cached target list equal to the old one.
        assertEquals(before.getCachedTargets(), after.getCachedTargets());
    }
}
