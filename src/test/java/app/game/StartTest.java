package app.game;

import app.TestBase;
import app.calvera.ui.MainScreen;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest extends TestBase {
    @Test
    void startReachesGameSelect() {
        GameStage stage = startGame();
        assertTrue(stage.currentScene() instanceof MainScreen);
    }
}
