package app.game;

import app.common.util.Counter;

/**
 * The coin balance shared by all games (kept by Shop), under the names the scenes use.
 */
public class Coins extends Counter {

    public void addCoins(int n) {
        add(n);
    }

    public boolean spend(int n) {
        return consume(n);
    }

    public boolean trySpend(int n) {
        return consume(n);
    }

    public String text() {
        return String.valueOf(get());
    }

    public String balance() {
        return text();
    }

    public String asText() {
        return text();
    }

    public String getCoinsText() {
        return text();
    }
}
