/*
 * A Counter for the shared coin balance. text() gives the count as decimal digits.
 */
package app.game;

import app.common.util.Counter;

/**
 * The coin balance shared by all games (kept by Shop); text() is what the coin labels show.
 */
public class Coins extends Counter {

    public String text() {
        return String.valueOf(get());
    }
}
