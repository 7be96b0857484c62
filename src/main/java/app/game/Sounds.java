/*
 * Static helpers that play effects through UiBuilder.audio; playFile prefixes the name with
 * res/sound/, and the three fixed cues use files in that folder.
 */
package app.game;

import app.ui.UiBuilder;

public class Sounds {

    public static void playFile(String filename) {
        String path = "res/sound/" + filename;
        UiBuilder.audio.play(path);
    }

    public static void playClick() {
        UiBuilder.audio.play("res/sound/click.mp3");
    }

    public static void playError() {
        UiBuilder.audio.play("res/sound/error.mp3");
    }

    public static void playRight() {
        UiBuilder.audio.play("res/sound/right.mp3");
    }
}
