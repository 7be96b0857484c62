/*
 * Implementers override addDebugActions; by default activate just forwards to it.
 */
package app.ui.screen;

/**
 * A scene with debug actions. The stage calls activate() after it has built the debug layer.
 */
public interface ClickableItem {

    default void activate() {
        addDebugActions();
    }

    default void addDebugActions() {
    }
}
