/*
 * Drives the Solbetec quiz through the real stage with TestBase's helpers: taps, timed clicks,
 * frame steps and label lookups. Each question has two answer bubbles, and the right one is the
 * bubble whose user object equals the question's diffA. The fields stage and s hold the game and
 * scene of the running test. The tests cover the start overlay, the countdown, right and wrong
 * answers, the retry and game-over dialogs, the red-packet reward, the home confirm, the debug
 * items and SolbetecLevel's parsing. Buttons are found by their ActorClickListener, and the
 * get(0)/get(1) choices depend on drawing order.
 */
package app.solbetec;

import app.TestBase;
import app.calvera.ui.MainScreen;
import app.game.GameStage;
import app.game.Session;
import app.game.scene.BaseScene;
import app.ui.actor.listener.ActorClickListener;
import com.badlogic.gdx.C;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SolbetecTest extends TestBase {
    GameStage stage;
    SolbetecScene s;

    /** The actors with a click listener, in drawing order. */
    static List<Actor> buttons(Group g) {
        // Depth first, so a group with a listener comes before the buttons inside it; the tests'
        // get(n) indices rely on this order.
        List<Actor> list = new ArrayList<>();
        for (Actor a : g.getChildren()) {
            for (EventListener l : a.getListeners()) if (l instanceof ActorClickListener) list.add(a);
            if (a instanceof Group) list.addAll(buttons((Group) a));
        }
        return list;
    }

    int coins() {
        return Session.get().wallet.coins.get();
    }

    SolbetecScene enter() {
        return enter(() -> {});
    }

    /** Starts the game, sets it up (C is reset by the start), taps the quiz's button, then the start overlay. */
    SolbetecScene enter(Runnable setup) {
        // setup runs after startGame and before openGame, so any change it makes to C reaches the
        // scene when the scene is built.
        stage = startGame();
        setup.run();
        openGame("g_cydc.png");
        s = (SolbetecScene) stage.currentScene();
        // Waits past the overlay's one-second lock; an earlier tap is ignored, as the first test
        // shows.
        frames(1.1f);
        tap(overlay());
        return s;
    }

    /** The start overlay: a plain scene that SolbetecScene adds beside itself. */
    Actor overlay() {
        // Compares classes with == rather than instanceof, so only a plain BaseScene matches and
        // no subclass does; gives null once the overlay has been removed.
        for (Actor a : stage.getRoot().getChildren()) if (a.getClass() == BaseScene.class) return a;
        return null;
    }

    Group bubble(boolean right) {
        // If answerGroup1 holds diffA then first is true, so bubble(true) gives answerGroup1 and
        // bubble(false) gives answerGroup2, and the other way round otherwise.
        boolean first = s.answerGroup1.getUserObject().equals(s.currentQuestion.diffA);
        return first == right ? s.answerGroup1 : s.answerGroup2;
    }

    /** Answers wrong and waits for the dialog. */
    Actor wrong() {
        click(bubble(false), 1010); // past the answer bubbles' 1 s cooldown
        frames(1);
        return stage.topWindow();
    }

    @AfterEach
    void restore() {
        // Tests here set C.solbetec_award and C.release, so C.init() runs after each one.
        C.init();
    }

    @Test
    void startOverlayTakesTapsAfterOneSecond() {
        stage = startGame();
        openGame("g_cydc.png");
        s = (SolbetecScene) stage.currentScene();
        Actor overlay = overlay();
        // One question is drawn as current and nine stay queued, ten in all, which matches the
        // later "1/10" progress.
        assertEquals(9, s.questions.size());
        String q = s.currentQuestion.textA;
        // This tap at 0 s is ignored: after 0.5 s the scene is still paused and the overlay is
        // still attached.
        tap(overlay);
        frames(0.5f);
        assertTrue(s.paused);
        assertNotNull(overlay.getParent());
        frames(0.6f);
        tap(overlay);
        assertFalse(s.paused);
        assertNull(overlay.getParent());
        assertEquals(q, s.currentQuestion.textA);
        // The countdown shows 5 at the start and drops per whole second, so after 2.1 s it reads
        // 3.
        frames(2.1f);
        assertEquals("3", s.timerLabel.getText().toString());
    }

    @Test
    void rightAnswerCountsAndMovesOn() {
        enter();
        SolbetecLevel first = s.currentQuestion;
        tap(bubble(true));
        assertEquals("1/10", s.progressLabel.getText().toString());
        // After 1.1 s the next question comes off the queue (9 to 8) and the timer is back at 5.
        frames(1.1f);
        assertNotSame(first, s.currentQuestion);
        assertEquals(8, s.questions.size());
        assertNull(stage.topWindow());
        assertEquals("5", s.timerLabel.getText().toString());
    }

    @Test
    void wrongAnswerRetryResumeCountsItRight() {
        enter();
        SolbetecLevel first = s.currentQuestion;
        tap(bubble(false));
        frames(1);
        RetryDialog retry = (RetryDialog) stage.topWindow();
        // The retry dialog shows at least the first character of the missed question.
        assertNotNull(label(retry, first.textA.substring(0, 1)));
        // The second button resumes, and the missed question then counts as right: progress 1/10
        // and a fresh question.
        tap(buttons(retry).get(1));
        frames(0.1f);
        assertNull(stage.topWindow());
        assertEquals("1/10", s.progressLabel.getText().toString());
        assertNotSame(first, s.currentQuestion);
        assertEquals("5", s.timerLabel.getText().toString());
    }

    @Test
    void timeoutOpensRetryAndCloseGoesHome() {
        enter();
        // Six seconds runs out the five-second countdown, which opens the same retry dialog; its
        // first button leaves for the main screen.
        frames(6);
        RetryDialog retry = (RetryDialog) stage.topWindow();
        tap(buttons(retry).get(0));
        frames(0.1f);
        assertInstanceOf(MainScreen.class, stage.currentScene());
    }

    @Test
    void thirdWrongAnswerEndsTheGame() {
        enter();
        // Two misses are resumed through the retry dialog; the third opens the game-over dialog,
        // which shows every character of the question.
        for (int i = 0; i < 2; i++) {
            tap(buttons((Group) wrong()).get(1));
            frames(0.1f);
        }
        String question = s.currentQuestion.textA;
        OverDialog over = (OverDialog) wrong();
        for (int i = 0; i < question.length(); i++) assertNotNull(label(over, question.substring(i, i + 1)));
        tap(buttons(over).get(1));
        frames(0.1f);
        assertInstanceOf(MainScreen.class, stage.currentScene());
    }

    @Test
    void wrongLastQuestionEndsTheGame() {
        enter();
        // With the queue emptied, the current question is the last one, so even a first miss ends
        // the game.
        s.questions.clear();
        OverDialog over = (OverDialog) wrong();
        tap(buttons(over).get(0));
        frames(0.1f);
        assertInstanceOf(MainScreen.class, stage.currentScene());
    }

    @Test
    void tenRightWinARedPacketThatDoublesOnce() {
        // The award list is set to a single 20, so the doubled award is 40.
        enter(() -> C.solbetec_award = new int[] {20});
        for (int i = 0; i < 10; i++) {
            click(bubble(true), 1010);
            frames(1.1f);
        }
        RewardScene reward = (RewardScene) stage.topWindow();
        List<Actor> packets = buttons(reward);
        assertEquals(6, packets.size());
        tap(packets.get(2));
        Group packet = (Group) reward.getChildren().peek();
        // The packet opened by the first tap stays the last child, so a second packet can't open
        // another award.
        click(packets.get(4), 1010); // a second packet, past the cooldown, before the award shows
        assertSame(packet, reward.getChildren().peek());
        frames(2.5f);
        List<Actor> okDouble = buttons(packet);
        int before = coins();
        // okDouble[1] doubles: it is removed and the label reads 20 × 2 = 40; okDouble[0] then
        // pays the 40 coins and goes home, where the total is shown.
        tap(okDouble.get(1));
        assertNull(okDouble.get(1).getParent());
        assertNotNull(label(packet, "金币+40"));
        tap(okDouble.get(0));
        frames(0.1f);
        assertEquals(before + 40, coins());
        assertInstanceOf(MainScreen.class, stage.currentScene());
        assertNotNull(label(stage.getRoot(), "获得40个金币"));
    }

    @Test
    void homeAsksAndCancelResumesTheTimer() {
        enter();
        // The first button of the scene is home; while its confirm is up, the countdown stays at 5
        // even after 2 s.
        tap(buttons(s).get(0));
        frames(2);
        assertEquals("5", s.timerLabel.getText().toString());
        tap(label(stage.getRoot(), "取消"));
        // After cancel the countdown runs again: 1.1 s later it reads 4.
        frames(1.1f);
        assertEquals("4", s.timerLabel.getText().toString());
        tap(buttons(s).get(0));
        tap(label(stage.getRoot(), "确定"));
        frames(0.1f);
        assertInstanceOf(MainScreen.class, stage.currentScene());
    }

    @Test
    void debugItemsRunOutsideRelease() {
        enter(() -> {
            C.release = false; // as the hidden debug switch does
            stage.showDebug();
        });
        int n = s.getChildren().size;
        tap(label(stage.getRoot(), "加入一个拉伸图片"));
        assertEquals(n + 1, s.getChildren().size);
        tap(label(stage.getRoot(), "增加进度"));
        // System.err is captured around the dictionary check and restored in finally even if the
        // tap throws; the check must print nothing.
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(out));
        try {
            tap(label(stage.getRoot(), "测试所有词典"));
        } finally {
            System.setErr(err);
        }
        assertEquals("", out.toString());
        tap(label(stage.getRoot(), "显示错误"));
        assertInstanceOf(RetryDialog.class, stage.topWindow());
    }

    @Test
    void compareFindsTheOneDifferentCharacter() {
        SolbetecLevel l = new SolbetecLevel();
        l.textA = "一筹莫展";
        l.textB = "一愁莫展";
        l.compare();
        // The two texts differ only at index 1, so common keeps the other three characters with
        // null there, and diffA and diffB hold each side's character.
        assertArrayEquals(new String[] {"一", null, "莫", "展"}, l.common);
        assertEquals("筹", l.diffA);
        assertEquals("愁", l.diffB);
    }

    @Test
    void loadRandomGivesDistinctQuestions() {
        int n = app.ui.file.FileUtil.readLines("res/cy_solbetec/pg.txt").size();
        List<SolbetecLevel> list = SolbetecLevel.loadRandom(n);
        // Asks for every line of pg.txt; n distinct textB + textA pairs means no pair is served
        // twice.
        assertEquals(n, list.stream().map(l -> l.textB + l.textA).distinct().count());
        for (SolbetecLevel l : list) assertNotEquals(l.diffA, l.diffB);
    }

    @Test
    void findInAllLooksUpTheDictionary() {
        assertTrue(SolbetecLevel.findInAll("一筹莫展"));
        assertFalse(SolbetecLevel.findInAll("一愁莫展"));
    }
}
