/*
 * Lets shared dialogs reach a level scene's level select, next level, words and number.
 */
package app.calvera.ui;

import app.ui.screen.PuzzleInfo;

/**
 * A level scene as the shared menu and success dialogs see it.
 */
public interface GameListener {

    PuzzleInfo createLevelSelect();

    void nextLevel();

    String[] getWords();

    int getLevel();
}
