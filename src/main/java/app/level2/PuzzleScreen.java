/*
 * Builds and runs one fill-in-the-idiom level: it loads the current level, lays out answer banners
 * above a grid of shuffled character tiles, and shows one word's description as the clue.
 * Descriptions arrive asynchronously into queue; the clue shown is always the head of queue,
 * skipping moves it to the back, and solving removes it. Tile clicks go to the active banner,
 * advanceBanner moves on to the next banner or ends the level, and finishLevel records progress in
 * hardLevelState and schedules the win scene. Hints are paid from the hint counter first, then
 * from coins.
 */
package app.level2;

import app.calvera.data.ChainRecord;
import app.calvera.ui.CyDictionaryScene;
import app.calvera.ui.CySuccessScene;
import app.calvera.ui.GameListener;
import app.calvera.ui.ItemRewardDialog;
import app.calvera.ui.MenuScene;
import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.UiBuilder;
import app.ui.actor.ActorHelper;
import app.ui.actor.layout.Panel;
import app.ui.actor.layout.TextPadding;
import app.ui.actor.listener.ActorClickListener;
import app.ui.screen.ClickableItem;
import app.ui.screen.PuzzleInfo;
import app.ui.screen.ScreenRouter;
import app.util.text.Splitter;

import com.badlogic.gdx.C;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

//成语填空
public class PuzzleScreen extends BaseScene implements ClickableItem, ScreenRouter, GameListener {
    static Color titleColor = Color.valueOf("9c5114");

    //根据关卡，从文件中加载内容
    LevelLoader level;
    //可以选择的文字
    List<TileActor> tiles;
    List<ResultBanner> banners;
    /**
     * The banner that tile clicks, skips and auto-fill act on; it starts at the first banner.
     */
    ResultBanner activeBanner;

    /**
     * The description whose text is showing; it stays null until the async load finishes.
     */
    LevelLoader.Description currentItem;

    Label titleLabel;
    Label goldLabel;

    Group tipBadge;

    /**
     * Gets one entry for each banner completed before the last, and is passed to the dictionary
     * scene.
     */
    List<ChainRecord> collected = new ArrayList<>();
    /**
     * Unsolved descriptions, with the displayed clue at the head; it is empty until
     * loadDescriptionsAsync finishes.
     */
    LinkedList<LevelLoader.Description> queue = new LinkedList<>();


    @Override
    public void addDebugActions() {
        director.addDebugAction("给点金币和提示", () -> {
            giveBonus();
        });

        // These only change currentLevel; the new level appears on the next reload.
        director.addDebugAction("加载关卡:1", () -> LevelLoader.setCurrentLevel(1));
        director.addDebugAction("加载关卡:2", () -> LevelLoader.setCurrentLevel(2));
        director.addDebugAction("加载关卡:1600", () -> LevelLoader.setCurrentLevel(1600));

        director.addDebugAction("直接胜利", () -> {
            winLevel();
        });
        director.addDebugAction("上一关", () -> {
            prevLevel();
        });
        director.addDebugAction("下一关", () -> {
            debugNextLevel();
        });
        director.addDebugAction("选择关卡", () -> {
            openLevelSelect();
        });
        director.addDebugAction("测试所有关卡1", () -> {
            LevelLoader.testAllLevels();
        });
    }

    private void giveBonus() {
        session.hardLevelState.counter.add(2);
        session.wallet.coins.add(180);
    }

    private void winLevel() {
        finishLevel();
    }

    private void prevLevel() {
        // Debug only; reload rebuilds the scene from the changed currentLevel.
        LevelLoader.currentLevel--;
        director.reload();
    }

    private void debugNextLevel() {
        LevelLoader.advanceLevel();
        director.reload();
    }

    private void openLevelSelect() {
        director.replace(new LevelSelectScene());
    }

    @Override
    public void build() {
        // Must come first, because buildTopBar reads level.number and buildLayout reads items and
        // shuffled.
        level = LevelLoader.current();

        UiBuilder.ui.image("res/cy_begin/cybg1.jpg").addTo(this).fill();

        buildTopBar();
        buildSideButtons();

        buildLayout();

        // Runs after buildTopBar and buildSideButtons, which create goldLabel and tipBadge.
        refresh();
        animateTiles();

        // showFirstItem runs on the render thread once queue is filled; until then the title shows
        // only its header.
        LevelLoader.loadDescriptionsAsync(level.items, queue, () -> showFirstItem());

        director.register(this);
        session.platform.analytics.event("cyxx");
    }

    private void showFirstItem() {
        showItem(queue.getFirst());
    }

    /**
     * Picks the grid size from the word count: 4 words give 2x2 banners and 4x4 tiles, 6 give 3x2
     * and 6x4, and 9 give 3x3 and 6x6 with smallMode. The tile count is four times the word count,
     * which fits four-character words, such as 9 × 4 = 36 = 6x6. Any other count keeps 1x1.
     */
    void buildLayout() {
        int bCol = 1;
        int bRow = 1;
        int tCol = 1;
        int tRow = 1;
        boolean smallMode = false;

        TextPadding panel = new TextPadding(30, 1);
        Table answerPanel = new Table();
        Table grid = new Table();

        answerPanel.defaults().spaceRight(10).spaceBottom(10);
        grid.defaults().spaceRight(10).spaceBottom(10);

        if (level.items.length == 4) {
            bCol = 2;
            bRow = 2;
            tCol = 4;
            tRow = 4;

            answerPanel.defaults().spaceRight(80).spaceBottom(40);
            grid.defaults().spaceRight(40).spaceBottom(30);

        } else if (level.items.length == 6) {
            bCol = 3;
            bRow = 2;
            tCol = 6;
            tRow = 4;

            answerPanel.defaults().spaceRight(10).spaceBottom(30);
            grid.defaults().spaceRight(10).spaceBottom(20);

        } else if (level.items.length == 9) {
            bCol = 3;
            bRow = 3;
            tCol = 6;
            tRow = 6;
            smallMode = true;

            answerPanel.defaults().spaceRight(40).spaceBottom(12);
            grid.defaults().spaceRight(20).spaceBottom(10);

            panel.space(20);
        }

        banners = new ArrayList<>(bCol * bRow);
        for (int y = 0; y < bRow; y++) {
            for (int x = 0; x < bCol; x++) {
                ResultBanner banner = new ResultBanner(smallMode, this);
                UiBuilder.ui.use(banner).addToTable(answerPanel);

                banners.add(banner);
            }
            answerPanel.row();
        }

        //上部结果栏
        UiBuilder.ui.use(answerPanel).pack().addTo(panel);

        // advanceBanner walks banners in this row-major order.
        activeBanner = banners.get(0);

        //上部题目栏
        UiBuilder.ui.imageGroup("res/cy_xxx/panel_bg.png").addTo(panel);
        Group topPanel = UiBuilder.ui.lastGroup();

        String title = "【题目】";
        UiBuilder.ui.label(title, "res/font/fzltzch.ttf", 26)
                .size(650, 70).align(10)
                .color(titleColor).addTo(topPanel)
                .center().offset(-18, 0);

        //题目内容
        titleLabel = UiBuilder.ui.lastLabel();
        titleLabel.setWrap(true);

        UiBuilder.ui.image("res/cy_xxx/huanti.png")
                .addTo(topPanel)
                .right().offset(-24, 0).clickable();

        // Attaches the skip listener to the switch image just added.
        UiBuilder.ui.listen(nextListener);


        //粒子文字
        tiles = new ArrayList<>(tCol * tRow);
        int tileIndex = 0;
        for (int y = 0; y < tRow; y++) {
            for (int x = 0; x < tCol; x++) {
                // shuffled must hold at least tCol*tRow characters, since every cell takes the
                // next one.
                String word = level.shuffled.get(tileIndex++);
                TileActor tile = new TileActor(word, smallMode);

                grid.add(tile);
                tile.addListener(tileClickListener);

                tiles.add(tile);
            }
            grid.row();
        }

        UiBuilder.ui.use(grid).pack().addTo(panel);

        //整个布局
        UiBuilder.ui.use(panel).pack().addTo(this).center();
    }

    void animateTiles() {
        for (TileActor tile : tiles) {
            // transform is enabled so the scale takes effect; each tile starts at zero and grows
            // to full size after a 0.1 to 0.4 s delay.
            UiBuilder.ui.use(tile).transform(true).scale(0);

            // This draws from the generator that parse reseeded with the level number.
            float delay = MathUtils.random(0.3f) + 0.1f;
            Action act = Actions.delay(delay,
                    Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.sineOut));

            UiBuilder.ui.action(act);
        }
    }

    ActorClickListener tileClickListener = new ActorClickListener(100) {
        @Override
        public void onClick(Actor actor) {
            TileActor tile = (TileActor) actor;

            // A marked tile is taken back from the active banner; an unmarked one is added to it.
            if (tile.hasMark()) {
                Sounds.playFile("bu.mp3");
                activeBanner.unpick(tile);

            } else {
                Sounds.playFile("click_zi.mp3");
                activeBanner.pick(tile);
            }
        }
    };

    void showItem(LevelLoader.Description descp) {
        currentItem = descp;
        // The title label shows the header followed by the description text, while currentItem
        // keeps the word for auto-fill and advanceBanner.
        titleLabel.setText("【题目】" + descp.text);
    }


    ActorClickListener nextListener = new ActorClickListener(500) {
        @Override
        public void onClick(Actor actor) {
            Sounds.playClick();

            // Clears the picks from the skipped clue before another is shown.
            activeBanner.reset();

            // Rotates the clue: [A, B, C] becomes [B, C, A] and shows B.
            queue.addLast(queue.removeFirst());

            showItem(queue.getFirst());
        }
    };


    /**
     * If the active banner was the last, the level ends and neither queue nor collected changes.
     * Otherwise the solved item leaves queue (matched by name through Description.equals), is
     * recorded in collected, and the next head becomes the clue.
     */
    void advanceBanner() {
        int index = banners.indexOf(activeBanner);
        index++;

        if (index == banners.size()) {
            finishLevel();

        } else {
            activeBanner = banners.get(index);

            queue.remove(currentItem);
            ChainRecord ci = new ChainRecord();
            ci.word = currentItem.name;
            collected.add(ci);

            showItem(queue.getFirst());
        }
    }


    void buildTopBar() {
        //左侧 菜单
        UiBuilder.ui.image("res/cy_com/btn_menu.png")
                .addTo(this).topRight().offset(-20, -20).clickable();

        UiBuilder.ui.onClick(() -> openMenu());

        //中间 金币
        UiBuilder.ui.imageGroup("res/cy_com/gold_group.png")
                .addTo(this).topLeft().offset(20, -35);

        Group group = UiBuilder.ui.lastGroup();

        UiBuilder.ui.label("0", "res/font/fzltzch.ttf", 32)
                .colorHex("a03025").addTo(group).center().offset(20, 0);

        goldLabel = UiBuilder.ui.lastLabel();

        //右侧 关卡
        String levelName = String.format("第%d关", level.number);
        UiBuilder.ui.label(levelName, "res/font/fzltzch.ttf", 40)
                .colorHex("a03025").addTo(this).top().offset(32, -45);
    }

    private void openMenu() {
        Sounds.playClick();
        director.push(new MenuScene(this));
    }

    void buildSideButtons() {
        Panel group = new Panel(60, 2);

        //成语词典
        UiBuilder.ui.image("res/cy_com/btn_dict.png").addTo(group).clickable();
        UiBuilder.ui.listen(new ActorClickListener(500, () -> openCollection()));

        //提示
        UiBuilder.ui.buttonGroup("res/cy_com/btn_tips.png").addTo(group).clickable();
        UiBuilder.ui.listen(new ActorClickListener(500, () -> {
            onTipClicked();
        }));
        tipBadge = UiBuilder.ui.lastGroup();


        //免费提示
        UiBuilder.ui.image("res/cy_com/btn_freetips.png").addTo(group).clickable();
        // Only hides the free-hint button; its listener is still attached below.
        if (C.review) UiBuilder.ui.hide();

        UiBuilder.ui.listen(new ActorClickListener(2000) {
            // Callback for the rewarded ad: adds two hints, refreshes the badge and shows the
            // reward dialog.
            void grantHint() {
                session.hardLevelState.counter.add(2);
                refresh();

                String text = "提示+2";
                director.push(new ItemRewardDialog(text, "res/cy_com/icon_tip.png"));
            }

            @Override
            public void onClick(Actor actor) {
                session.platform.ads.showRewarded(this::grantHint);
            }
        });

        //发给朋友
        UiBuilder.ui.image("res/cy_com/btn_friend.png").addTo(group).clickable();
        UiBuilder.ui.onClick(() -> {
            onFriendClicked();
        });

        //整个组合
        UiBuilder.ui.use(group).pack().addTo(this).bottom().offsetY(5);
    }

    private void openCollection() {
        Sounds.playClick();
        director.push(new CyDictionaryScene(collected, true));
    }

    private void onTipClicked() {
        // No hint is spent once collected holds as many entries as the level has words.
        if (collected.size() == level.items.length) return;

        // A stored hint is spent first; coins (C.cyxxx_tip) are charged only when none is left,
        // and a toast appears when neither is available.
        if (session.hardLevelState.counter.consume(1)) {
            autoFillAnswer();
            refresh();

        } else {
            if (session.wallet.coins.consume(C.cyxxx_tip)) {
                autoFillAnswer();
                refresh();

            } else {
                director.toast("金币不足");
            }
        }
    }

    private void onFriendClicked() {
        Sounds.playClick();
        session.platform.share("");
    }


    /**
     * Rebuilt on each refresh: with hints left, a red dot shows their count; with none, a coin
     * icon shows the coin price of a hint.
     */
    void updateTipBadge(Group group) {
        group.clearChildren();

        if (session.hardLevelState.counter.hasAny()) {
            UiBuilder.ui.imageGroup("res/cy_com/red_dot.png")
                    .addTo(group).cornerTopRight()
                    .offset(-2, 35);

            Group s = UiBuilder.ui.lastGroup();
            int num = session.hardLevelState.counter.get();

            UiBuilder.ui.label("" + num, "res/font/fzltzch.ttf", 22)
                    .colorHex("fefefe").addTo(s).center();
        } else {
            UiBuilder.ui.imageGroup("res/cy_com/gold_xiao.png")
                    .addTo(group).cornerTopLeft().offset(-14, 40);

            Group s = UiBuilder.ui.lastGroup();
            UiBuilder.ui.label("" + C.cyxxx_tip, "res/font/fzltzch.ttf", 22)
                    .colorHex("92fbd7").addTo(s).leftCenter()
                    .offset(s.getWidth() + 2, 2);
        }
    }

    @Override
    public void refresh() {
        goldLabel.setText(session.wallet.coins.get());
        updateTipBadge(tipBadge);
    }


    void finishLevel() {
        // Blocks all further input on the screen once the level is won.
        ActorHelper.disableTouch(this);

        // Must run before isNewRecord below, because recordLevel sets newRecord.
        session.hardLevelState.recordLevel();
        session.stats.recordWin();
        session.platform.ads.showInterstitial();

        //稍微延迟显示提示
        Action act1 = Actions.delay(1.1f, Actions.run(() -> openWinDialog()));
        // The win scene opens after 1.1 s; on a new record the milestone call follows at 1.6 s,
        // otherwise the win sound plays at once.
        addAction(act1);

        if (isNewRecord()) {
            Action act2 = Actions.delay(1.6f, Actions.run(() -> showRewardAd()));
            addAction(act2);

        } else {
            Sounds.playFile("win2.mp3");
        }
    }

    private void openWinDialog() {
        director.push(new CySuccessScene(this));
    }

    private void showRewardAd() {
        session.platform.onMilestone();
    }

    @Override
    public PuzzleInfo createLevelSelect() {
        return new LevelSelectScene();
    }

    @Override
    public void nextLevel() {
        // At level 1600 advanceLevel returns false and the end screen is shown instead of a
        // reload.
        if (LevelLoader.advanceLevel()) {
            director.reload();

        } else {
            director.showEnd();
        }
    }

    @Override
    public int getLevel() {
        return level.number;
    }

    @Override
    public String[] getWords() {
        return level.items;
    }

    public boolean isNewRecord() {
        return session.hardLevelState.newRecord;
    }


    /**
     * Resets the active banner, then for each character of the answer takes the first matching
     * tile that is unmarked and touchable. Touch on that tile is turned off at once so a repeated
     * character finds a different tile. The picks are scheduled 0.2 s apart, so a four-character
     * answer picks at 0, 0.2, 0.4 and 0.6 s.
     */
    void autoFillAnswer() {
        ResultBanner bn = activeBanner;
        if (bn==null) return;

        bn.reset();

        String answer = currentItem.name;
        System.out.println(answer);

        String[] cy = Splitter.split(answer);

        TileActor tile = null;
        int index = 0;

        for (String word : cy) {
            for (TileActor ta : tiles) {
                if (word.equals(ta.character)) {
                    //没有被选中，且可以触发
                    if (!ta.hasMark() && ta.isTouchable()) {
                        ActorHelper.disableTouch(ta);
                        tile = ta;
                        break;
                    }
                }
            }

            TileActor finalFind = tile;
            Action act = Actions.delay(index * 0.2f, Actions.run(() -> fillTile(finalFind)));
            finalFind.addAction(act);

            index++;
        }

        ActorHelper.disableTouch(this);

        // Screen input comes back at 0.6 s, the time of the last pick for a four-character answer.
        Action act2 = Actions.delay(0.6f, Actions.touchable(Touchable.enabled));
        addAction(act2);
    }

    private void fillTile(TileActor tile) {
        // Picks into whichever banner is active when the delayed action fires.
        activeBanner.pick(tile);
        Sounds.playFile("click_zi.mp3");
    }

}
