/*
 * Single-method callback; implementations decide what redrawing means.
 */
package app.ui.screen;

/**
 * A scene that shows coins or hints; refresh() redraws them (the stage calls it when a window on
 * top of the scene closes).
 */
public interface ScreenRouter {

    void refresh();
}
