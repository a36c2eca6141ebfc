/*
 * Tests the sculk wrench. Selecting a start node and then another sets the first to INPUT and the
 * second to OUTPUT, then chimes and shows particles along the relay path, or reports that no relay
 * path connects them. Sneaking or using the start node again resets the selection, and a broken
 * start node clears it. The wrench also works from the off hand, and the path preview repeats
 * while the wrench is held and stops once it is put away.
 */
package de.galnolia.theechoedrealms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static de.galnolia.theechoedrealms.blocks.SculkEchoTransferBlock.MODE;

import de.galnolia.theechoedrealms.blocks.SculkEchoTransferBlock.Mode;

import org.junit.jupiter.api.Test;

class WrenchTest {
    private static final String CHIME = "[sound] block.amethyst_block.chime";

    private static Game nodes(String... more) {
        Game game = new Game();
        game.run("place 0 0 0 sculk_node none", "place 6 0 0 sculk", "place 12 0 0 sculk_node none", "hand sculk_wrench");
        game.run(more);
        return game;
    }

    private static int count(String text, String part) {
        // Splitting on the quoted text with limit -1 keeps trailing empty pieces, so the piece
        // count minus one is the number of matches. For example, "a,x,a" split on "a" gives three
        // pieces, a count of 2. Quoting makes the brackets and dots in CHIME match literally.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void linkingTwoNodesSetsTheirModesAndPreviewsThePath() {
        Game game = nodes();
        assertTrue(game.run("use 0 0 0").contains("[chat] Start node selected at 0, 0, 0"));
        String linked = game.run("use 12 0 0");
        assertEquals(Mode.INPUT, game.state(0, 0, 0).getValue(MODE));
        assertEquals(Mode.OUTPUT, game.state(12, 0, 0).getValue(MODE));
        assertTrue(linked.contains("[chat] Linked 0, 0, 0 (input) to 12, 0, 0 (output); showing the path"), linked);
        // The single particle sits above the sculk at 6 0 0, the relay between the two nodes.
        assertTrue(linked.contains("[particles] happy_villager x1 at 6.50 0.67 0.50"), linked);
        assertEquals(1, count(linked, CHIME));
    }

    @Test
    void withoutARelayPathTheLinkStillSetsTheModes() {
        // A node 40 blocks away has no relay path to the start, yet the chat still reports the
        // link, and no particles are shown.
        String linked = nodes("place 40 0 0 sculk_node none", "use 0 0 0").run("use 40 0 0");
        assertTrue(linked.contains("[chat] Linked 0, 0, 0 (input) to 40, 0, 0 (output), but no relay path connects them"), linked);
        assertFalse(linked.contains("[particles]"), linked);
    }

    @Test
    void theSelectionResets() {
        Game game = nodes("use 0 0 0", "sneak on");
        // While sneaking, a use resets the selection. After that, using the selected start node a
        // second time also resets it, and the next use starts afresh.
        assertTrue(game.run("use 12 0 0").contains("[chat] Selection reset"));
        assertTrue(game.run("sneak off", "use 12 0 0").contains("Start node selected at 12, 0, 0"));
        assertTrue(game.run("use 12 0 0").contains("[chat] Selection reset"));
        assertTrue(game.run("use 12 0 0").contains("Start node selected at 12, 0, 0"));

        // With the start node at 12 turned into stone, the next use reports it gone, and node 0
        // keeps NONE because no link was made.
        String broken = game.run("place 12 0 0 minecraft:stone", "use 0 0 0");
        assertTrue(broken.contains("[chat] The start node is gone; selection cleared"), broken);
        assertEquals(Mode.NONE, game.state(0, 0, 0).getValue(MODE));
        assertTrue(game.run("use 0 0 0").contains("Start node selected at 0, 0, 0"));
    }

    @Test
    void theWrenchWorksFromTheOffHand() {
        Game game = nodes("hand empty", "offhand sculk_wrench");
        assertTrue(game.run("use 0 0 0").contains("Start node selected at 0, 0, 0"));
        game.run("use 12 0 0");
        assertEquals(Mode.OUTPUT, game.state(12, 0, 0).getValue(MODE));
    }

    @Test
    void thePreviewRepeatsWhileHeldAndTheSelectionEndsWhenPutAway() {
        Game game = nodes("use 0 0 0", "use 12 0 0");
        // Holding the wrench for 16 ticks after a link plays two more chimes.
        assertEquals(2, count(game.run("tick 16"), CHIME));
        game.run("hand empty", "tick 1");
        // Putting the wrench away removes the player's TheEchoedRealmsWrench persistent data, so
        // picking it up again plays no preview.
        assertFalse(game.launcher.player.getPersistentData().contains("TheEchoedRealmsWrench"));
        assertEquals(0, count(game.run("hand sculk_wrench", "tick 16"), CHIME));
    }
}
