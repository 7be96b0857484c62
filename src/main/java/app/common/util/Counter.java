/*
 * Holds an int count. Subclasses override onChanged to react to add and consume, while set changes
 * the count without calling it.
 */
package app.common.util;

/**
 * A count the player holds, such as free hints or coins. onChanged() runs after every change made
 * by play (add/consume), not after set(), which loading uses.
 */
public class Counter {

    private int count;

    /** Called after add or consume changed the count. */
    public void onChanged() {
    }

    public void set(int value) {
        count = value;
    }

    public int get() {
        return count;
    }

    public void add(int n) {
        count += n;
        onChanged();
    }

    /** Takes n if there are that many; false and no change otherwise. */
    public boolean consume(int n) {
        // With 3 held, consume(5) returns false and keeps 3. consume(0) succeeds when the count
        // isn't negative, and it still calls onChanged.
        if (count < n) {
            return false;
        }
        count -= n;
        onChanged();
        return true;
    }

    public boolean hasAny() {
        return count > 0;
    }
}
