/*
 * Drives the sculk node menu through typed commands. Code items stay in their own slots across a
 * reload, and the mode button cycles NONE to INPUT to OUTPUT and back to INPUT without touching
 * the codes. A press from 8 blocks away changes nothing while one from 7 does, and a wrench in
 * either hand keeps the screen from opening.
 */
package de.galnolia.theechoedrealms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galnolia.theechoedrealms.blocks.SculkEchoTransferBlock.Mode;
import de.galnolia.theechoedrealms.entities.SculkEchoTransferBlockEntity;
import de.galnolia.theechoedrealms.menu.SculkEchoTransferScreen;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import static de.galnolia.theechoedrealms.blocks.SculkEchoTransferBlock.MODE;

class NodeMenuTest {
    @Test
    void codeItemsPutInTheMenuSurviveAReload() {
        Game game = new Game();
        String shown = game.run("place 0 0 0 sculk_node", "use 0 0 0");
        assertInstanceOf(SculkEchoTransferScreen.class, Minecraft.getInstance().screen);
        // The screen dump numbers its widgets; [0] is the mode button, which the other tests click
        // with press 0.
        assertTrue(shown.contains("[0] Mode: input") && shown.contains("Sculk Node"), shown);

        game.run("slot 0 minecraft:diamond");
        SculkEchoTransferBlockEntity before = game.blockEntity(0, 0, 0);
        assertEquals("1 minecraft:diamond", before.getCodeItems().getItem(0).toString());

        game.run("reload");
        SculkEchoTransferBlockEntity after = game.blockEntity(0, 0, 0);
        // reload builds a new block entity, so the diamond can only come back through the saved
        // data, not through the old object.
        assertNotSame(before, after);
        assertEquals("1 minecraft:diamond", after.getCodeItems().getItem(0).toString());
        assertTrue(after.getCodeItems().getItem(1).isEmpty());
    }

    @Test
    void codeSlotsKeepTheirPlacesThroughAReload() {
        Game game = new Game();
        // The first node fills only slot 1, and the second fills both slots with the same item.
        // The checks below confirm that each item reloads into its own slot and that equal stacks
        // stay apart.
        game.run("place 0 0 0 sculk_node", "use 0 0 0", "slot 1 minecraft:diamond", "close",
                "place 2 0 0 sculk_node", "use 2 0 0", "slot 0 minecraft:emerald", "slot 1 minecraft:emerald", "reload");
        SculkEchoTransferBlockEntity secondOnly = game.blockEntity(0, 0, 0);
        assertTrue(secondOnly.getCodeItems().getItem(0).isEmpty());
        assertEquals("1 minecraft:diamond", secondOnly.getCodeItems().getItem(1).toString());
        SculkEchoTransferBlockEntity equalCodes = game.blockEntity(2, 0, 0);
        assertEquals("1 minecraft:emerald", equalCodes.getCodeItems().getItem(0).toString());
        assertEquals("1 minecraft:emerald", equalCodes.getCodeItems().getItem(1).toString());
    }

    @Test
    void theModeButtonCyclesTheModeAndKeepsTheCodes() {
        Game game = new Game();
        game.run("place 0 0 0 sculk_node none", "use 0 0 0", "slot 1 minecraft:emerald");
        game.run("press 0");
        assertEquals(Mode.INPUT, game.state(0, 0, 0).getValue(MODE));
        game.run("press 0");
        assertEquals(Mode.OUTPUT, game.state(0, 0, 0).getValue(MODE));
        // The third press wraps from output back to input. screen prints the dump again so the
        // label, which is read from the block state each frame, can be checked.
        String shown = game.run("press 0", "screen");
        assertEquals(Mode.INPUT, game.state(0, 0, 0).getValue(MODE));
        assertTrue(shown.contains("[0] Mode: input"), shown);
        SculkEchoTransferBlockEntity node = game.blockEntity(0, 0, 0);
        assertEquals("1 minecraft:emerald", node.getCodeItems().getItem(1).toString());
    }

    @Test
    void aPlayerMoreThanEightBlocksAwayChangesNothing() {
        Game game = new Game();
        // At x = 8 the press leaves the mode at input; at x = 7 the same press moves it to output.
        game.run("place 0 0 0 sculk_node", "use 0 0 0", "goto 8 0 0", "press 0");
        assertEquals(Mode.INPUT, game.state(0, 0, 0).getValue(MODE));
        game.run("goto 7 0 0", "press 0");
        assertEquals(Mode.OUTPUT, game.state(0, 0, 0).getValue(MODE));
    }

    @Test
    void aWrenchInEitherHandOpensNoMenu() {
        Game game = new Game();
        game.run("place 0 0 0 sculk_node", "hand sculk_wrench", "use 0 0 0");
        assertNull(Minecraft.getInstance().screen);
        game.run("hand empty", "offhand sculk_wrench", "use 0 0 0");
        assertNull(Minecraft.getInstance().screen);
        // A stick in the off hand does not stop the menu from opening, so only the wrench
        // suppresses it.
        game.run("offhand minecraft:stick", "use 0 0 0");
        assertInstanceOf(SculkEchoTransferScreen.class, Minecraft.getInstance().screen);
    }
}
