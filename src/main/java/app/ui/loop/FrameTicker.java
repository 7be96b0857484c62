/*
 * Holds one Runnable and runs it each time tick() is called; it adds no timing of its own.
 */
package app.ui.loop;

/**
 * Runs a task once per frame, after the frame is drawn (MainGame.render calls tick()).
 */
public class FrameTicker {

    private final Runnable task;

    public FrameTicker(Runnable task) {
        this.task = task;
    }

    public void tick() {
        task.run();
    }
}
