/*
 * Test helper that owns one Launcher world. run feeds typed commands to it and returns everything
 * they printed. state and blockEntity read back the block state or block entity at a given
 * position in that world.
 */
package de.galnolia.theechoedrealms;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import standin.Launcher;

/**
 * A fresh world in the launcher, driven by typed commands; returns what they printed.
 */
final class Game {
    final Launcher launcher = new Launcher();

    String run(String... commands) {
        PrintStream original = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is swapped for an autoflushing UTF-8 stream, so the text each command
        // prints lands in the buffer. The finally block puts the previous stream back even if a
        // command throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            for (String command : commands) {
                launcher.run(command);
            }
        } finally {
            System.setOut(original);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    BlockState state(int x, int y, int z) {
        return launcher.level.getBlockState(new BlockPos(x, y, z));
    }

    @SuppressWarnings("unchecked")
    <T> T blockEntity(int x, int y, int z) {
        // The cast is unchecked, so the caller's target type decides the result. A wrong
        // expectation fails with ClassCastException at the caller's assignment, not here.
        return (T) launcher.level.getBlockEntity(new BlockPos(x, y, z));
    }
}
