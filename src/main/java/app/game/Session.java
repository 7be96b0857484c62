/*
 * Gathers MainGame's progress screens, the shared coins and the platform services into one object
 * that every BaseScene takes when it is made. get() caches the session and builds a new one when
 * MainGame.instance changes. The constructor wires one Coins object into the wallet, the crossword
 * progress and the level rewards, so every game credits and spends the same balance. Each game's
 * progress screen is also wrapped in a GameEntry.
 */
package app.game;

import app.board.ProgressPrefs;
import app.calvera.data.Achievements;
import app.calvera.data.CalveraProgress;
import app.calvera.ui.DoubleRewardDialog;
import app.calvera.ui.RewardDialog;
import app.endless.ProgressSaver;
import app.fenronor.ProgressScreen;
import app.idiom.IdiomScreen;
import app.level.LevelProgress;
import app.level2.HardLevelState;
import app.level3.ProgressSave;
import app.ui.prefs.PrefScreen;
import app.ui.sdk.Umeng;

/**
 * One object over MainGame's modules and the platform services, under every name the scenes use
 * (BaseScene's session/game/context). Coins are Shop's one balance for all games;
 * favourites and won levels are kept by Achievements.
 */
public class Session {

    private static Session current;

    /** The session of the running MainGame, made anew when MainGame is. */
    public static Session get() {
        // Compared by identity with MainGame.instance, so a new MainGame gets a fresh session
        // instead of one still holding the old game's modules.
        if (current == null || current.main != MainGame.instance) {
            current = new Session(MainGame.instance);
        }
        return current;
    }

    final MainGame main;

    // Game progress, under MainGame's field names.
    public final LevelProgress levelProgress;
    public final ProgressPrefs progressPrefs;
    public final HardLevelState hardLevelState;
    public final ProgressScreen progressScreen;
    public final ProgressSaver progressSaver;
    public final IdiomScreen idiomScreen;
    public final ProgressSave progressSave;
    public final CalveraProgress calveraProgress;

    public final Achievements stats;
    public final Favorites favorites;
    public final Purse wallet;
    public final Platform platform;
    public final Umeng storage;
    public final LevelReward levelReward;
    public final GameEntry levelGame, boardGame, level2Game, fenronorGame, endlessGame, quizGame, level3Game;

    Session(MainGame main) {
        this.main = main;
        levelProgress = main.levelProgress;
        progressPrefs = main.progressPrefs;
        hardLevelState = main.hardLevelState;
        progressScreen = main.progressScreen;
        progressSaver = main.progressSaver;
        idiomScreen = main.idiomScreen;
        progressSave = main.progressSave;

        Coins coins = main.shop.coins;
        wallet = new Purse(coins);
        calveraProgress = new CalveraProgress(coins);
        // This CalveraProgress is created here and not by MainGame, so it is handed to umeng's
        // register each time a Session is built.
        main.umeng.register(calveraProgress);

        stats = main.achievements;
        favorites = main.achievements.favorites;
        // levelReward is set below this line. That is enough, because Platform reads it only when
        // onMilestone or showBonus runs, after construction.
        platform = new Platform(this);
        storage = main.umeng;
        levelReward = new LevelReward(coins);

        levelGame = new GameEntry(main.levelProgress);
        boardGame = new GameEntry(main.progressPrefs);
        level2Game = new GameEntry(main.hardLevelState);
        fenronorGame = new GameEntry(main.progressScreen);
        endlessGame = new GameEntry(main.progressSaver);
        quizGame = new GameEntry(main.idiomScreen);
        level3Game = new GameEntry(main.progressSave);
    }

    /** The one coin balance of all games. */
    public static class Purse {
        public final Coins coins;

        Purse(Coins coins) {
            this.coins = coins;
        }
    }

    /** A game on the menu; start() puts its stored progress into effect (the resume level). */
    public static class GameEntry {
        private final PrefScreen progress;

        GameEntry(PrefScreen progress) {
            this.progress = progress;
        }

        public void start() {
            progress.apply();
        }
    }

    /** The coin rewards: every five levels (doubled by a rewarded ad) and the one-time bonus. */
    public class LevelReward {
        // DoubleRewardDialog credits them on collect, doubled if the rewarded ad was watched.
        static final int EVERY_FIVE_COINS = 50;
        // RewardDialog only shows the coins, so bonus() adds them itself.
        static final int BONUS_COINS = 20;
        private final Coins coins;

        LevelReward(Coins coins) {
            this.coins = coins;
        }

        public void grant() {
            // Opens the dialog as a window on MainGame's stage directly, without going through the
            // navigator.
            main.stage.enterWindow(new DoubleRewardDialog(EVERY_FIVE_COINS));
        }

        public void bonus() {
            // The coins are added before the dialog opens, so the balance is already updated when
            // the dialog shows.
            coins.add(BONUS_COINS);
            main.stage.enterWindow(new RewardDialog(BONUS_COINS));
        }
    }
}
