/*
 * Shows the level grid for one of three difficulty modes, 35 levels a page, and lets the player
 * slide between modes or start a level. build draws the background and header and opens the mode
 * number stored in progressPrefs.hardMode. showMode builds each mode's page on first request,
 * keeps it in pages, and slides it in against the page it replaces, with the mode field recording
 * which page is on screen. buildPage reads the best level reached in that mode to mark levels as
 * done, next or locked, and tapping a done or next level stores it in PuzzleLevel and replaces
 * this screen with a PuzzleScreen.
 */
package app.board;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.UiBuilder;
import app.ui.UiBuilder.UiFactory;
import app.ui.actor.layout.Panel;
import app.ui.actor.listener.ActorClickListener;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntMap;

class LevelSelectScreen extends BaseScene {

    /**
     * Mode on screen, 1 to 3; showMode compares it with the requested mode to pick the slide
     * direction before overwriting it.
     */
    int mode;
    Group currentPage;

    /**
     * Set by the latest buildPage call for the page being built and used right away for that
     * page's (completed/total) label.
     */
    int completed;
    int total;
    Color greenColor = Color.valueOf("7cf2d0");
    Color redColor = Color.valueOf("aa3912");

    IntMap<Group> pages = new IntMap<>(3);

    @Override
    public void build() {
        UiFactory.image("res/cy_begin/cybg1.jpg").addToGroup(this).fitBackground();
        UiFactory.dimOverlay().addToGroup(this).fitBackground();

        buildHeader();

        int page = session.progressPrefs.hardMode;
        System.out.println(page);
        showMode(page);
    }

    Table buildPage(int mode) {
        int done;
        int base;
        int max;
        // Modes split level numbers into ranges: mode 1 covers 1 to 300, mode 2 covers 301 to 600,
        // mode 3 covers 601 to 800; done is an absolute level number, compared directly with each
        // icon's number below.
        if (mode == 1) {
            done = session.progressPrefs.bestHard1;
            base = 0;
            max = 300;
        } else if (mode == 2) {
            done = session.progressPrefs.bestHard2;
            base = 300;
            max = 600;
        } else {
            done = session.progressPrefs.bestHard3;
            base = 600;
            max = 800;
        }
        total = max - base;
        int count = done - base;
        // The window starts at the start of the range while fewer than 20 levels in it are done,
        // is pinned to the last 35 once more than total - 20 are done, and otherwise starts 15 to
        // 19 levels before the next level. Example: mode 1 with done 47 gives count 47, group 9,
        // from (9 - 3) * 5 + 1 = 31, so levels 31 to 65 show.
        int group = count / 5;
        int from;
        if (group <= 3) {
            from = 1;
        } else if (count > total - 20) {
            from = total - 35 + 1;
        } else {
            from = (group - 3) * 5;
            from += 1;
        }
        completed = done - base;
        from += base;

        Table table = new Table();
        table.defaults().spaceRight(22).spaceBottom(20);

        // Every window start is one more than a multiple of 5, so the i % 5 row break below lays
        // the 35 icons out as seven rows of five.
        int end = from + 35;
        for (int i = from; i < end; i++) {
            String number = "" + i;
            int fontSize = 40;
            if (number.length() > 3) fontSize = 32;

            // Done levels and the next level get a pressable icon carrying its level number as
            // user object for levelTapListener; every later level gets a plain locked icon with no
            // listener.
            if (i <= done) {
                UiFactory.backedImage("res/cy_com/level_icon1.png").addToTable(table).pressable()
                        .addClickListener(levelTapListener).setUserObject(i);
                Group back = UiFactory.lastGroup();
                UiFactory.labelWithFont(i + "", "res/font/fzltzch.ttf", fontSize).setColor(redColor)
                        .addToGroup(back).centerInParent();
            } else {
                if (i == done + 1) {

                    if (i > 800) {
                        UiFactory.image("res/cy_com/level_icon3.png").addToTable(table);
                    } else {
                        UiFactory.backedImage("res/cy_com/level_icon2.png").addToTable(table).pressable()
                                .addClickListener(levelTapListener).setUserObject(i);
                        Group back = UiFactory.lastGroup();
                        UiFactory.labelWithFont(i + "", "res/font/fzltzch.ttf", fontSize).setColor(redColor)
                                .addToGroup(back).centerInParent();
                        UiFactory.image("res/cy_com/level_effect.png").addToGroup(back).centerInParent();

                        // A loop of a 1 s fade-out, a 1 s pause and a 1 s fade-in repeats forever
                        // to mark the next level.
                        Action action = Actions.forever(Actions.sequence(Actions.fadeOut(1), Actions.delay(1), Actions.fadeIn(1)));
                        UiFactory.addAction(action);

                    }
                } else {
                    UiFactory.image("res/cy_com/level_icon3.png").addToTable(table);
                }
            }
            if (i % 5 == 0) table.row();
        }

        table.pack();

        Panel p1 = new Panel(140);
        UiFactory.image("res/cy_com/level_arrow1.png").addToGroup(p1)
                .clickable();
        UiFactory.addClickAction(() -> previousMode());
        // The arrow toward a mode that does not exist is made untouchable and drawn at 30%
        // opacity; the right arrow gets the same on mode 3.
        if (mode == 1) UiFactory.disableTouch().setAlpha(0.3f);

        if (mode == 1)
            UiFactory.backedImage("res/cy_com/level_mode1.png").addToGroup(p1);
        else if (mode == 2)
            UiFactory.backedImage("res/cy_com/level_mode2.png").addToGroup(p1);
        else
            UiFactory.backedImage("res/cy_com/level_mode3.png").addToGroup(p1);

        // back is the mode badge just added, which later receives the progress label.
        Group back = UiFactory.lastGroup();

        UiFactory.image("res/cy_com/level_arrow2.png").addToGroup(p1)
                .clickable();
        UiFactory.addClickAction(() -> nextMode());
        if (mode == 3) UiFactory.disableTouch().setAlpha(0.3f);

        // The mode bar is added into the table itself, centred horizontally and moved 90 px down,
        // so it travels with the page when it slides.
        UiFactory.setActor(p1).packActor().addToGroup(table).centerXInParent().moveBy(0, -90);

        String str = String.format("(%d/%d)", completed, total);
        UiFactory.labelWithFont(str, "res/font/fzltzch.ttf", 30).setColor(greenColor)
                .addToGroup(back).centerXInParent().moveBy(0, -44);

        return table;
    }

    private void previousMode() {
        Sounds.playClick();
        // The guards keep mode within 1 to 3 even if an end arrow were tapped.
        if (mode > 1) showMode(mode - 1);
    }

    private void nextMode() {
        Sounds.playClick();
        if (mode < 3) showMode(mode + 1);
    }

    /**
     * Pages are built once per screen and reused, so their progress is what it was when they were
     * first built. A reused page drops the removal still pending from its last slide out.
     */
    void showMode(int mode) {

        Group page = pages.get(mode);
        if (page == null) {
            page = buildPage(mode);
            pages.put(mode, page);
        }
        page.clearActions();

        // The page is re-added and re-centred on every call, so a reused page starts from the
        // centre before the slide offset below is applied.
        UiFactory.setActor(page).addToGroup(this).centerInParent();

        if (currentPage != null) {
            float x;
            // A lower mode slides both pages right by a screen width, a higher one slides them
            // left. Example: going from 2 to 1, x is +screenWidth: the old page moves right off
            // screen and is removed after 0.5 s, while the new page starts a screen width to the
            // left and moves right into the centre.
            if (this.mode > mode) {
                x = UiBuilder.screenWidth;
            } else {
                x = -UiBuilder.screenWidth;
            }
            float time = 0.5f;
            Action act1 = Actions.sequence(Actions.moveBy(x, 0, time), Actions.removeActor());
            UiFactory.setActor(currentPage).centerInParent().addAction(act1);

            Action act2 = Actions.sequence(Actions.moveBy(x, 0, time));
            UiFactory.setActor(page).moveBy(-x, 0).addAction(act2);

        }

        // On the first call there is no current page, so the page simply appears centred.
        currentPage = page;
        this.mode = mode;
    }

    ActorClickListener levelTapListener = new ActorClickListener(1000) {
        @Override
        public void onClick(Actor t) {
            Sounds.playClick();
            // The user object is the Integer level number set on the icon in buildPage.
            PuzzleLevel.setCurrent((Integer) t.getUserObject());
            navigator.replace(new PuzzleScreen());
        }
    };

    void buildHeader() {

        UiFactory.image("res/cy_com/dic_back.png").addToGroup(this).clickable()
                .topLeftInParent().moveBy(10, -10);
        UiFactory.addClickAction(() -> goBack());
        UiFactory.image("res/cy_com/t_cyfkxc.png").addToGroup(this).topCenterInParent().moveBy(0, -35);
    }

    private void goBack() {
        Sounds.playClick();
        navigator.back();
    }
}
