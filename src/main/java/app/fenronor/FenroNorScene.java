/*
 * Runs a tile-swap puzzle for the current level, where the player swaps characters until each sits
 * in its original slot. buildBoard turns every non-punctuation tile into a GridCell, and unsolved
 * cells share the cellClick listener and go into remainingGrids. A second tap on another cell
 * calls swapGrids, which animates the move and then calls checkSwap. checkSwap compares each
 * cell's text with the tile's original, marks matches solved and drops them from remainingGrids,
 * then checkWinOrLose ends the level on an empty list or when steps reaches maxSteps. Hints reuse
 * the same swap path through autoSolveStep. The scene also acts as the router SuccessScene calls
 * for the level number, new-record state and next level.
 */
package app.fenronor;

import app.ui.UiBuilder.UiFactory;
import app.ui.screen.ClickableItem;
import app.ui.screen.PuzzleInfo;
import app.ui.screen.ScreenRouter;
import app.calvera.ui.GameListener;
import app.calvera.ui.ItemRewardDialog;
import app.calvera.ui.MenuScene;
import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.actor.ActorHelper;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.layout.Panel;
import app.ui.actor.layout.TextPadding;

import com.badlogic.gdx.C;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

public class FenroNorScene extends BaseScene implements ClickableItem,ScreenRouter, GameListener {
    /**
     * Colours shared by every instance, used for the step counter, title, tips and translation
     * text.
     */
    static Color greenColor = Color.valueOf("87f7ac");
    static Color whiteColor = Color.valueOf("f9fff9");
    static Color redColor = Color.valueOf("c84245");
    static Color blueColor = Color.valueOf("0b50a5");
    /**
     * Read once in build; reload rebuilds the scene from whatever level is current then.
     */
    FenronorLevel level;

    Label titleLabel, stepLabel;
    /**
     * Counts only swaps made by tapping; autoSolveStep swaps do not add to it.
     */
    int steps;
    int maxSteps;
    Table gridTable;
    Label coinLabel;
    Group tipBox;
    Button hintButton;
    /**
     * First tapped cell of a pending swap, or null when nothing is selected.
     */
    GridCell selectedGrid;
    /**
     * Becomes true once revealTranslation has run, after which the translation button only toggles
     * visibility.
     */
    boolean translated;
    Label translationLabel;
    /**
     * Unsolved cells in board order, top row first. An empty list means the level is won, and
     * autoSolveStep always takes index 0.
     */
    ArrayList<GridCell> remainingGrids = new ArrayList<>();

    @Override
    public void addDebugActions() {
        navigator.addDebugAction("给点金币和提示", () -> addRewards());
        navigator.addDebugAction("设置关卡1", () -> FenronorLevel.setCurrent(1));
        navigator.addDebugAction("设置关卡2", () -> FenronorLevel.setCurrent(220));
        navigator.addDebugAction("设置关卡999", () -> FenronorLevel.setCurrent(999));
        navigator.addDebugAction("选择关卡", () -> openLevelSelect());
        navigator.addDebugAction("设置完成为", () -> completeAllLevels());
        navigator.addDebugAction("上一关", () -> prevLevel());
        navigator.addDebugAction("下一关", () -> debugNextLevel());
        navigator.addDebugAction("显示胜利", () -> showWinResult());
        navigator.addDebugAction("显示失败", () -> showLose());
        navigator.addDebugAction("显示译文", () -> revealTranslation());
    }

    private void addRewards() {
        session.progressScreen.freeHints.add(2);
        session.wallet.coins.add(180);
    }

    private void openLevelSelect() {
        navigator.push(new LevelSelectScreen());
    }

    private void completeAllLevels() {
        session.progressScreen.bestHard3 = 990;
        session.progressScreen.persist();
    }

    private void prevLevel() {
        FenronorLevel.currentLevel--;
        navigator.reload();
    }

    private void debugNextLevel() {
        FenronorLevel.currentLevel++;
        navigator.reload();
    }

    private void showLose() {
        navigator.push(new FailDialog());
    }

    @Override
    public void build() {
        level = FenronorLevel.current();
        UiFactory.image("res/cy_fenronor/bg1.jpg").addTo(this).fill();

        buildTopBar();
        buildHintButtons();
        buildBoard();
        refresh();
        refreshStepLabel();
        animateGridsIn();

        navigator.register(this);
        session.platform.analytics.event("sctk");
    }

    /**
     * j counts every tile in a line, punctuation included, so cell.col indexes straight into
     * level.lines.get(row)[col]. For example, in a line of A, comma, B the cell for B gets col 2,
     * which checkSwap and autoSolveStep use to find its original text.
     */
    void buildBoard() {
        maxSteps = level.swapCount;
        TextPadding boardStack = new TextPadding(20, 1);

        Image bg = UiFactory.picture("res/cy_fenronor/panel.png").asImage();
        UiFactory.wrapImage(bg).addTo(boardStack);

        //关卡信息
        Group levelInfo = UiFactory.group();
        UiFactory.wrapActor(new Actor()).setSize(100,50).addTo(boardStack);//用来占位

        UiFactory.sprite("res/cy_fenronor/panel_step.png").addTo(levelInfo).alignCenterX().setY(-74);
        Group stepInfo = UiFactory.group();
        // This text is overwritten by refreshStepLabel as soon as build finishes.
        UiFactory.label("步数：0/00", "res/font/fzltzch.ttf", 30).setColor(redColor).addTo(stepInfo).setY(30).alignCenterX();
        stepLabel = UiFactory.lastLabel();
        stepLabel.setAlignment(Align.left);

        String title = level.name + "\n" + level.author;
        UiFactory.label(title, "res/font/fzltzch.ttf", 32).setColor(blueColor).addTo(levelInfo).alignTop().offset(0,-60);

        titleLabel = UiFactory.lastLabel();
        String tip = "交换文字位置，让文字显示在正确的位置";
        UiFactory.label(tip, "res/font/fzltzch.ttf", 30).setColor(whiteColor).addTo(boardStack);

        if(level.lines.size() > 4){
            UiFactory.addPlaceholder();//占位
        }

        gridTable = new Table();
        gridTable.defaults().align(Align.left).space(10);
        // Levels with a long line shrink cell spacing from 10 to 5.
        if (level.hasLongLine) {
            gridTable.defaults().space(5);
        }
        int i = 0;
        for (FenronorLevel.Tile[] line : level.lines) {
            gridTable.row();

            int j = 0;
            for (FenronorLevel.Tile t : line) {
                // Punctuation only takes a 40 by 55 spacer in the table, so it can never be
                // tapped, swapped or counted in remainingGrids.
                if (t.punctuation) {
                    UiFactory.spacer().setSize(40, 55).addToTable(gridTable);
                    Group puncBox = UiFactory.group();
                    UiFactory.label(t.shown, "res/font/fzltzch.ttf",32).setColor(whiteColor).addTo(puncBox).centerInBox();
                } else {
                    GridCell cell = new GridCell(t.shown, level.hasLongLine);
                    cell.row = i;
                    cell.col = j;

                    UiFactory.wrapActor(cell).addToTable(gridTable);
                    // Tiles already solved are marked at once and never added to remainingGrids,
                    // so they count as done from the start.
                    if (t.isSolved()) {
                        cell.markSolved();
                    } else {
                        UiFactory.withListener(cellClick);
                        remainingGrids.add(cell);
                    }
                }
                j++;
            }
            i++;
        }

        UiFactory.wrapActor(gridTable).pack().addTo(boardStack);
        UiFactory.wrapActor(boardStack).pack().addTo(this).alignCenter().offset(0,20);
    }

    void animateGridsIn() {
        SnapshotArray<Actor> array = gridTable.getChildren();
        // Only GridCell children are animated; each starts at scale 0 and grows to full size over
        // 0.5 s after its own random delay of up to 0.3 s.
        for (Actor l : array) {
            if (l instanceof GridCell) {
                GridCell cell = (GridCell) l;

                UiFactory.wrapActor(cell).setScale(0);
                float delay = MathUtils.random(0.3f);
                Action action = Actions.delay(delay, Actions.scaleTo(1, 1, 0.5f, Interpolation.sineOut));
                UiFactory.runAction(action);
            }
        }
    }

    private void buildTopBar() {
        UiFactory.image("res/cy_com/btn_menu.png").addTo(this).alignRightTop().offset(-20,-20).clickable();
        UiFactory.onClick(() -> backToMenu());

        UiFactory.sprite("res/cy_com/gold_group.png").addTo(this).alignTopLeft().offset(20,-35);
        Group goldBox = UiFactory.group();
        UiFactory.label("0", "res/font/fzltzch.ttf", 32).colorHex("a03025").addTo(goldBox).alignCenter().offset(26,0);
        coinLabel = UiFactory.lastLabel();

        String levelNum = String.format("第%s关", level.number);
        UiFactory.label(levelNum,"res/font/fzltzch.ttf",40).setColor(greenColor).addTo(this).alignTop().offset(32,-45);
    }

    private void backToMenu() {
        Sounds.playClick();
        navigator.push(new MenuScene(this));
    }

    private void buildHintButtons() {
        Panel hintBar = new Panel(60, 2);

        // clearListeners strips the toggle's own click handling, so its checked state changes only
        // through setChecked in revealTranslation and toggleTranslation.
        UiFactory.toggle("res/cy_fenronor/btn_yiwen.png","res/cy_fenronor/btn_yiwen2.png").addTo(hintBar).clickable().clearListeners();
        if (C.review) {
            UiFactory.addPlaceholder();
        }

        // hintButton keeps the toggle so its checked look can mirror whether the translation is
        // showing.
        hintButton = UiFactory.getButton();
        UiFactory.touchArea().onClick(() -> onHintClicked());

        UiFactory.textButton("res/cy_com/btn_tips.png").addTo(hintBar).clickable();
        UiFactory.withListener(new ActorClickListener(() -> useFreeHint()));
        // tipBox is the badge group that refreshHintBadge clears and refills after each hint
        // change.
        tipBox = UiFactory.group();

        UiFactory.image("res/cy_com/btn_freetips.png").addTo(hintBar).clickable();
        if (C.review) {
            UiFactory.addPlaceholder();
        }
        UiFactory.withListener(new ActorClickListener(2000) {
            void giveFreeHint() {
                session.progressScreen.freeHints.add(3);
                refresh();
                String text = "提示+3";
                navigator.push(new ItemRewardDialog(text, "res/cy_com/icon_tip.png"));
            }

            @Override
            public void onClick(Actor target) {
                // giveFreeHint is passed to showRewarded as its callback; it adds three free hints
                // and refreshes the badge.
                session.platform.ads.showRewarded(this::giveFreeHint);
            }
        });

        UiFactory.image("res/cy_com/btn_friend.png").addTo(hintBar).clickable();
        UiFactory.onClick(() -> openShare());

        UiFactory.wrapActor(hintBar).pack().addTo(this).alignCenterX().setY(5);
    }

    /**
     * The first press requires a rewarded ad whose callback reveals the translation; later presses
     * just switch between title and translation.
     */
    private void onHintClicked() {
        if (translated) {
            Sounds.playClick();
            toggleTranslation();
        } else {
            session.platform.ads.showRewarded(this::revealTranslation);
        }
    }

    private void useFreeHint() {
        // Without this check autoSolveStep would call remainingGrids.get(0) on an empty list.
        if (remainingGrids.isEmpty()) {
            return;
        }
        // A free hint is used before coins. C.fenronor_tip coins are spent only when no free hint is
        // left, and if both fail only the toast appears.
        if (session.progressScreen.freeHints.consume(1)) {
            autoSolveStep();
            refresh();
            return;
        }
		if (session.wallet.coins.consume(C.fenronor_tip)) {
            autoSolveStep();
            refresh();
            return;
        }
        navigator.toast("金币不足");
    }

    private void openShare() {
        Sounds.playClick();
        session.platform.share("");
    }

    @Override
    public void refresh() {
        // Both the coin text and the hint badge are redrawn, so this is called after any change to
        // coins or free hints.
        coinLabel.setText(session.wallet.coins.text());
        refreshHintBadge(tipBox);
    }

    void refreshHintBadge(Group box) {
        // The box is cleared first so repeated calls never stack badges. With free hints left it
        // shows their count; with none it shows the coin price C.fenronor_tip of the next hint.
        box.clearChildren();
        if (session.progressScreen.freeHints.hasAny()) {
            UiFactory.sprite("res/cy_com/red_dot.png").addTo(box).alignTopRight().offset(-2,35);
            Group redBadge = UiFactory.group();
            int num = session.progressScreen.freeHints.get();
            UiFactory.label(""+num, "res/font/fzltzch.ttf", 22).colorHex("fefefe").addTo(redBadge).alignCenter();
        } else {
            UiFactory.sprite("res/cy_com/gold_xiao.png").addTo(box).alignTopLeft().offset(-14,40);
            Group coinBadge = UiFactory.group();
            UiFactory.label(""+C.fenronor_tip, "res/font/fzltzch.ttf", 22).colorHex("92fbd7").addTo(coinBadge).alignLeft().offset(coinBadge.getWidth()+2,2);
        }
    }

    void refreshStepLabel() {
        // For example, 3 swaps out of 10 allowed gives 步数：3/10.
        String stepText = String.format("步数：%d/%d", steps, maxSteps);
        stepLabel.setText(stepText);
    }

    /**
     * One listener is shared by all unsolved cells and the tapped cell arrives as target. The
     * first tap selects, tapping the same cell again cancels, and tapping another swaps and counts
     * a step; selection is cleared in both second-tap cases.
     */
    ActorClickListener cellClick = new ActorClickListener(50) {
        @Override
        public void onClick(Actor target) {
            GridCell cell = (GridCell) target;

            if (selectedGrid == null) {
                selectedGrid = cell;
                selectedGrid.highlight();
                Sounds.playFile("click_zi.mp3");
            } else {
                if (selectedGrid == cell) {
                    selectedGrid.reset();
                } else {
                    Sounds.playFile("click_zi.mp3");
                    swapGrids(selectedGrid, cell);
                    steps++;
                }
                selectedGrid = null;
            }
        }
    };

    /**
     * Touch stays off for the whole scene until checkSwap turns it back on, so no tap can start a
     * second swap mid-animation.
     */
    void swapGrids(final GridCell g1, final GridCell g2) {
        //游戏界面禁用触摸，动画结束后启用
        ActorHelper.disableTouch(FenroNorScene.this);

        g2.highlight();
        g2.swapWith(g1);
        // Bringing both cells to the front keeps them drawn above their neighbours while they
        // slide past.
        g1.toFront();
        g2.toFront();

        Vector2 p1 = ActorHelper.positionOf(g1);
        Vector2 p2 = ActorHelper.positionOf(g2);
        // Time grows with horizontal distance at 900 px per second, with a floor of 0.3 s. For
        // example, 450 px apart takes 0.5 s, while 180 px would be 0.2 s and is raised to 0.3 s.
        float duration = Math.abs(p1.x - p2.x) * (1/900f);
        if (duration < 0.3f) {
            duration = 0.3f;
        }

        Action moveToP2 = Actions.moveTo(p2.x, p2.y, duration);
        Action moveToP1 = Actions.moveTo(p1.x, p1.y, duration);
        g1.addAction(moveToP2);
        g2.addAction(moveToP1);

        // The check is scheduled on g1 only, so it runs once, 0.1 s after both moves finish.
        Action checkLater = Actions.delay(duration + 0.1f, Actions.run(() -> checkSwap(g1, g2)));
        g1.addAction(checkLater);
    }

     private void checkSwap(final GridCell g1, final GridCell g2) {
         boolean r1 = level.lines.get(g1.row)[g1.col].original.equals(g1.text);
         boolean r2 = level.lines.get(g2.row)[g2.col].original.equals(g2.text);
         // One sound plays even when both cells land correctly.
         if (r1 || r2) {
             Sounds.playFile("right2.mp3");
         }

         if (r1) {
             g1.markSolved();
             remainingGrids.remove(g1);
         } else {
             g1.reset();
         }

         if (r2) {
             g2.markSolved();
             remainingGrids.remove(g2);
         } else {
             g2.reset();
         }

         //检测通关
         ActorHelper.enableTouch(FenroNorScene.this);

         refreshStepLabel();
         checkWinOrLose();
     }

     void checkWinOrLose() {
        // Win is checked first, so a swap that solves the board on the last allowed step still
        // wins. With maxSteps 10, the tenth tapped swap that leaves cells unsolved opens
        // FailDialog.
        if (remainingGrids.isEmpty()) {
            Sounds.playFile("win.mp3");

            showWinResult();
        } else if (steps == maxSteps) {
            ActorHelper.disableTouch(FenroNorScene.this);
            Sounds.playFile("die.mp3");

            session.platform.ads.close();
            navigator.push(new FailDialog());
        }
     }

    void showWinResult() {
        //按从上到下、从左到右的顺序依次播放动画
        TreeSet<Actor> sortedGrids = new TreeSet<Actor>(new Comparator<Actor>() {
            @Override
            public int compare(Actor o1, Actor o2) {
                int cmp = Float.compare(o2.getY(), o1.getY());
                if (cmp == 0) return Float.compare(o1.getX(), o2.getX());
                return cmp;
            }
        });
        SnapshotArray<Actor> array = gridTable.getChildren();
        for (Actor actor : array) {
            if (actor instanceof GridCell) {
                sortedGrids.add(actor);
            }
        }
        // Each cell pulses to 1.1 one tenth of a second after the previous one. For example, with
        // 12 cells the last pulse starts at 1.1 s, ads close at 1.2 s and SuccessScene opens at
        // 1.4 s.
        final float stepDelay = 0.1f;
        int index = 0;
        for (final Actor actor : sortedGrids) {
            final GridCell grid = (GridCell) actor;

            Action reset = Actions.run(grid::reset);
            Action delay = Actions.delay(index * stepDelay);
            Action scaleUp = Actions.scaleTo(1.1f, 1.1f, 0.1f);
            Action scaleDown = Actions.scaleTo(1, 1, 0.1f);
            Action seq = Actions.sequence(delay, reset, scaleUp, scaleDown);
            grid.addAction(seq);
            index += 1;
        }

        ActorHelper.disableTouch(FenroNorScene.this);
        Action delay1 = Actions.delay(index * stepDelay, Actions.run(() -> closeAds()));
        addAction(delay1);

        Action delay2 = Actions.delay(index * stepDelay + 0.2f, Actions.run(() -> showNextScene()));
        addAction(delay2);

        // The best score is updated and storage saved straight away, before the animation ends.
        session.progressScreen.updateBest();
        session.storage.save();
    }

     private void closeAds() {
         session.platform.ads.close();
     }

     private void showNextScene() {
         navigator.push(new SuccessScene(level, this));
     }

     void revealTranslation() {
        // The translation label is created in the title's parent, aligned with the hidden title
        // and wrapped at 590 so long text stays inside the panel.
        translated = true;
        titleLabel.setVisible(false);
        Group topBar = titleLabel.getParent();
        UiFactory.label(level.translation, "res/font/fzltzch.ttf", 28).setColor(redColor).addTo(topBar).setWrap(590, 10).alignWith(titleLabel).offset(0,-14);

        translationLabel = UiFactory.lastLabel();
        hintButton.setChecked(true);
    }

    void toggleTranslation() {
        // Title and translation swap visibility, and the toggle's checked state follows whichever
        // is showing.
        if (titleLabel.isVisible()) {
            titleLabel.setVisible(false);
            translationLabel.setVisible(true);
            hintButton.setChecked(true);
        } else {
            titleLabel.setVisible(true);
            translationLabel.setVisible(false);
            hintButton.setChecked(false);
        }
    }

    /**
     * Precondition: remainingGrids is not empty, which useFreeHint checks. A pending selection is
     * cleared first so no highlighted cell is left behind. Then the first remaining cell is paired
     * with the first remaining cell whose text equals the original at g1's slot, moving the right
     * character there. The swap does not add to steps.
     */
    void autoSolveStep() {
        Sounds.playFile("tishi.mp3");

        if (selectedGrid != null) {
            selectedGrid.reset();
            selectedGrid = null;
        }

        GridCell g1 = remainingGrids.get(0);
        FenronorLevel.Tile tile = level.lines.get(g1.row)[g1.col];

        GridCell g2 = null;
        for (GridCell g : remainingGrids) {
            if (tile.original.equals(g.text)) {
                g2 = g;
                break;
            }
        }

        g1.highlight();
		swapGrids(g1, g2);
    }

    @Override
    public PuzzleInfo createLevelSelect() {
        return new LevelSelectScreen();
    }

    @Override
    public void nextLevel() {
        // advance returning true means another level exists and the scene reloads with it;
        // otherwise the navigator goes back.
        if (FenronorLevel.advance()) {
            navigator.reload();
        } else {
            navigator.back();
        }
    }

    @Override
    public int getLevel() {
        return level.number;
    }

    @Override
    public String[] getWords() {
        return new String[0];
    }

    /**
     * SuccessScene reads this to decide whether to show an interstitial on every fifth level.
     */
    public boolean isNewRecord() {
        return session.progressScreen.newRecord;
    }
}
