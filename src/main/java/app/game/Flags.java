/*
 * Global static switches that MainGame's pause and resume handling consults.
 */
package app.game;

public class Flags {

    public static boolean paused = false;

    public static boolean ignoreResume = true;
}
