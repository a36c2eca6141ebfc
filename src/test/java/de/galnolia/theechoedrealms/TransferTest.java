/*
 * Tests item transfer between sculk nodes. A stone dropped on an input node travels hop by hop
 * through sculk sensors to an output node whose code slots match its own slot by slot, taking 8
 * ticks per hop. Items in transit survive a reload and drop where the sending node is broken. A
 * node that is not an input, or that has no output in reach, leaves the item where it fell, and
 * the output fewest hops away receives it.
 */
package de.galnolia.theechoedrealms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.level.block.SculkSensorBlock;
import net.minecraft.world.level.block.state.properties.SculkSensorPhase;

import org.junit.jupiter.api.Test;

class TransferTest {
    /**
     * Sets a node's two code slots through its menu.
     */
    private static void codes(Game game, int x, String first, String second) {
        // Opens the menu of the node at x, 0, 0, sets both code slots and closes the menu again,
        // so each call leaves no screen open; the word empty is passed for a slot with no item.
        game.run("use " + x + " 0 0", "slot 0 " + first, "slot 1 " + second, "close");
    }

    @Test
    void droppedItemsTravelAlongTheRelaysToTheMatchingOutput() {
        Game game = new Game();
        game.run("place 0 0 0 sculk_node input", "place 6 0 0 sculk_sensor", "place 12 0 0 sculk_sensor",
                "place 18 0 0 sculk_sensor", "place 24 0 0 sculk_node output");
        codes(game, 0, "minecraft:diamond", "empty");
        codes(game, 24, "minecraft:diamond", "empty");

        // Four hops of 8 ticks take 32 ticks, so after 31 the stack has left the input but not yet
        // landed, and every relay sensor shows ACTIVE.
        game.run("drop 0 0 0 minecraft:stone 3", "tick 31");
        String look = game.run("look");
        assertFalse(look.contains("item 3 minecraft:stone"), look);
        for (int x = 6; x <= 18; x += 6) {
            assertEquals(SculkSensorPhase.ACTIVE, game.state(x, 0, 0).getValue(SculkSensorBlock.PHASE));
        }

        // Four hops of 8 ticks each.
        game.run("tick 1");
        assertTrue(game.run("look").contains("item 3 minecraft:stone at 24.50 1.10 0.50"));
        // The chunk source's held() count must be back to 0 once the items have landed.
        assertEquals(0, game.launcher.level.getChunkSource().held());
        // Forty more ticks let the sensor at x = 6 return to INACTIVE.
        game.run("tick 40");
        assertEquals(SculkSensorPhase.INACTIVE, game.state(6, 0, 0).getValue(SculkSensorBlock.PHASE));
    }

    @Test
    void itemsInTransitSurviveAReloadAndDropWhereTheirNodeIsBroken() {
        Game game = new Game();
        game.run("place 0 0 0 sculk_node input", "place 8 0 0 sculk_sensor", "place 16 0 0 sculk_node output");
        codes(game, 0, "minecraft:diamond", "empty");
        codes(game, 16, "minecraft:diamond", "empty");

        // Two hops of 8 ticks, with the world left and rejoined after 3.
        String look = game.run("drop 0 0 0 minecraft:stone 2", "tick 3", "reload", "tick 13", "look");
        assertTrue(look.contains("item 2 minecraft:stone at 16.50 1.10 0.50"), look);
        assertEquals(0, game.launcher.level.getChunkSource().held());

        // The input node is replaced by air 2 ticks after the stick is dropped. The stick then
        // appears at the broken node's center, 0.50 0.50 0.50, not at the output.
        look = game.run("drop 0 0 0 minecraft:stick", "tick 2", "place 0 0 0 air", "look");
        assertTrue(look.contains("item 1 minecraft:stick at 0.50 0.50 0.50"), look);
        assertEquals(0, game.launcher.level.getChunkSource().held());
    }

    @Test
    void codesMustMatchSlotBySlot() {
        // Each row gives input slot 0, input slot 1, output slot 0, output slot 1 and the expected
        // result. Items arrive only when both slots match, and two nodes with all-empty codes do
        // not connect. The last row shows that an empty output slot does not match a filled input
        // slot.
        String[][] cases = {
                {"minecraft:diamond", "empty", "minecraft:diamond", "empty", "arrives"},
                {"minecraft:diamond", "empty", "minecraft:emerald", "empty", "stays"},
                {"minecraft:diamond", "empty", "empty", "empty", "stays"},
                {"empty", "empty", "empty", "empty", "stays"},
                {"empty", "minecraft:emerald", "empty", "minecraft:emerald", "arrives"},
                {"minecraft:diamond", "minecraft:emerald", "minecraft:diamond", "empty", "stays"},
        };
        for (String[] c : cases) {
            Game game = new Game();
            game.run("place 0 0 0 sculk_node input", "place 6 0 0 sculk_node output");
            codes(game, 0, c[0], c[1]);
            codes(game, 6, c[2], c[3]);
            String look = game.run("drop 0 0 0 minecraft:stone", "tick 8", "look");
            // An arriving item sits at 6.50 1.10 0.50 above the output, and one left behind sits
            // at 0.50 1.00 0.50 on the input. Any other outcome is reported as the whole look
            // text, so the failure message shows it.
            String where = look.contains("at 6.50 1.10 0.50") ? "arrives" : look.contains("at 0.50 1.00 0.50") ? "stays" : look;
            assertEquals(c[4], where, String.join(" ", c));
        }
    }

    @Test
    void onlyAnInputNodeWithAnOutputInReachTakesItems() {
        // parts[0] is the sender's mode and parts[2] the output's x. A NONE or OUTPUT sender 6
        // blocks from the output, and an INPUT sender with its output 9 blocks away, all keep the
        // stone for 20 ticks.
        for (String layout : new String[] {"none 0 6", "output 0 6", "input 0 9"}) {
            String[] parts = layout.split(" ");
            Game game = new Game();
            game.run("place 0 0 0 sculk_node " + parts[0], "place " + parts[2] + " 0 0 sculk_node output");
            codes(game, 0, "minecraft:diamond", "empty");
            codes(game, Integer.parseInt(parts[2]), "minecraft:diamond", "empty");
            String look = game.run("drop 0 0 0 minecraft:stone", "tick 20", "look");
            assertTrue(look.contains("item 1 minecraft:stone at 0.50 1.00 0.50"), layout + "\n" + look);
        }
    }

    @Test
    void theOutputFewestHopsAwayWins() {
        Game game = new Game();
        // Two hops west through a sensor, one hop east; the west sensor is scanned first.
        game.run("place 0 0 0 sculk_node input", "place -8 0 0 sculk_sensor", "place -16 0 0 sculk_node output",
                "place 8 0 0 sculk_node output");
        codes(game, 0, "minecraft:diamond", "empty");
        codes(game, -16, "minecraft:diamond", "empty");
        codes(game, 8, "minecraft:diamond", "empty");
        String look = game.run("drop 0 0 0 minecraft:stone", "tick 8", "look");
        // After 8 ticks, which is a single hop, the stone is already at the east output.
        assertTrue(look.contains("item 1 minecraft:stone at 8.50 1.10 0.50"), look);
    }
}
