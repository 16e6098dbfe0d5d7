// Stand-in for the host (Minecraft): the helper a game test asserts through; a failed assertion throws.
package net.minecraft.gametest.framework;

import java.util.Objects;

import net.minecraft.world.level.Level;

/**
 * succeed only sets a flag read by hasSucceeded, where the game's helper completes the running
 * test.
 */
public final class GameTestHelper {
    private final Level level;
    private boolean succeeded;

    public GameTestHelper(Level level) {
        this.level = level;
    }

    public Level getLevel() { return level; }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public <N> void assertValueEqual(N actual, N expected, String name) {
        if (!Objects.equals(actual, expected)) throw new GameTestAssertException("Expected " + name + " to be " + expected + ", but was " + actual);
    }

    public void succeed() { succeeded = true; }

    public boolean hasSucceeded() { return succeeded; }

    public static final class GameTestAssertException extends RuntimeException {
        public GameTestAssertException(String message) {
            super(message);
        }
    }
}
