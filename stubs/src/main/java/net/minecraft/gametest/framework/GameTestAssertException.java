// Stand-in for Minecraft 1.21.1: GameTestAssertException, a failed game test.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
