/*
 * Runs the endless idiom-chain game. Each round takes a head character, gathers up to six idioms
 * that begin with it and spreads their other characters, padded with distractors, over an 18-cell
 * grid. Tapping grid cells fills the three answer tiles after the fixed head tile, and when the
 * last tile is filled checkAnswer accepts only a word among the round's candidates. A correct word
 * flies into BannerTrack's current slot; once that animation ends, checkNextRound starts the next
 * round with the word's last character as head. Touch is off while words load and while an answer
 * is judged, and comes back through fillTiles or a timed release.
 */
package app.endless;

import app.calvera.data.ChainRecord;
import app.calvera.ui.CyDictionaryScene;
import app.calvera.ui.ItemRewardDialog;
import app.calvera.ui.MainScreen;
import app.util.text.Splitter;
import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.UiBuilder;
import app.ui.actor.ActorHelper;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.layout.Panel;
import app.ui.actor.layout.TextPadding;
import app.ui.screen.ClickableItem;
import app.ui.screen.ScreenRouter;
import app.dialog.ConfirmDialog;

import com.badlogic.gdx.C;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * 无尽模式
 *
 */
public class IdiomGameScreen extends BaseScene implements ClickableItem, ScreenRouter {

    static Color inkRed = Color.valueOf("991402");
    static Color paperCream = Color.valueOf("fedfaf");
    static Color titleRed = Color.valueOf("a03025");

    /**
     * The character the current round's idioms must start with; fillTiles shows it in tile 0.
     */
    String headChar;
    BannerTrack banner;
    EndlessCell selectedTile; // 当前选中，准备填入汉字；
    Actor cursorHighlight;
    Label goldLabel;
    Group tipBox;

    /**
     * BannerTrack.advance raises this. The gold label shows the wallet balance, not this field.
     */
    int coins = 0;

    String pendingHead; // 用作下一轮的头字

    /**
     * The round's accepted answers, at most six, chosen in onWordsLoaded.
     */
    Array<String> candidates = new Array<>(6);
    ArrayList<String> gridChars = new ArrayList<>(18);
    /**
     * With a fixed seed, the same sequence of word lists shuffles into the same orders on each
     * run.
     */
    Random rng = new Random(4); // 固定种子

    /**
     * Solved words in order: onWordsLoaded excludes them from later rounds, and undoLastWord pops
     * the last one.
     */
    List<ChainRecord> solvedItems = new LinkedList<>();

    /**
     * Tile 0 holds the head character; tiles 1 to 3 take the player's characters.
     */
    List<EndlessCell> tiles = new ArrayList<>(4);
    /**
     * 3 rows x 6 columns = 18 cells. fillTiles reads one entry of gridChars per cell, so gridChars
     * must hold at least 18.
     */
    List<EndlessGrid> gridCells = new ArrayList<>(24);

    @Override
    public void addDebugActions() {
        navigator.addDebugAction("给点金币和提示", () -> grantCoinsAndTips());

        navigator.addDebugAction("查找头字成语", () -> {
            List<String> list = IdiomLookup.loadWordsByHead("神");
            System.out.println(list);
        });

        navigator.addDebugAction("显示结束", () -> showEndDialog());
        navigator.addDebugAction("显示提示", () -> showHint());
    }

    private void grantCoinsAndTips() {
        session.wallet.coins.add(180);
        session.progressSaver.freeTips.add(180);
    }

    private void showEndDialog() {
        EndResultDialog window = new EndResultDialog(IdiomGameScreen.this);
        navigator.push(window);
    }

    private void showHint() {
        navigator.push(new HintDialog("恭喜发财"));
    }

    @Override
    public void build() {
        UiBuilder.factory.image("res/cy_begin/cybg1.jpg")
                .addTo(this).fullScreen();

        buildTopBar();
        buildToolbar();
        buildBoard();

        // refresh reads goldLabel and tipBox, so it must follow buildTopBar and buildToolbar.
        // startRound must follow buildBoard, because its callback fills the tiles and grid cells
        // built there.
        refresh();

        String head = IdiomLookup.randomHeadChar();
        startRound(head);

        navigator.register(this);

        session.platform.analytics.event("cywj");
    }

    void buildBoard() {
        TextPadding board = new TextPadding(60, 1);

        // 横幅槽
        Table slotTable = new Table();
        slotTable.defaults().spaceRight(18).spaceBottom(25);
        // BannerTrack gets the table before its nine slots exist. animateHits reads slots 2, 5 and
        // 8, so it runs only after the loop.
        banner = new BannerTrack(slotTable, IdiomGameScreen.this);

        for (int i = 0; i < 3; i++) {
            slotTable.row();
            for (int j = 0; j < 3; j++) {
                UiBuilder.factory.sprite("res/cy_wujin/banner2.png").inTable(slotTable).visible(true);
            }
        }
        UiBuilder.factory.wrap(slotTable).pack().addTo(board);
        banner.animateHits();

        // 获取输入部分
        Panel panel = new Panel(30);
        for (int i = 0; i < 4; i++) {
            EndlessCell cell = new EndlessCell(IdiomGameScreen.this);
            tiles.add(cell);
            UiBuilder.factory.wrap(cell).addTo(panel)
                    .listen(tileListener);
        }
        UiBuilder.factory.wrap(panel).pack().addTo(board);
        EndlessCell head = tiles.get(0);
        // With its listeners removed, the head tile cannot be cleared through tileListener.
        head.clearListeners();

        // Chain 1 -> 2 -> 3. Tile 3 has no next tile, and checkAnswer judges the word once a tile
        // without a next tile is filled.
        tiles.get(1).next = tiles.get(2);
        tiles.get(2).next = tiles.get(3);

        // 汉字部分
        Table grid = new Table();
        grid.defaults().space(30);
        for (int j = 0; j < 3; j ++) {
            grid.row();
            for (int i = 0; i < 6; i ++) {
                EndlessGrid gridCell = new EndlessGrid(IdiomGameScreen.this);
                gridCells.add(gridCell);
                UiBuilder.factory.wrap(gridCell).inTable(grid).listen(gridListener);
            }
        }
        UiBuilder.factory.wrap(grid).pack().addTo(board);
        for (Actor cell : gridCells) {
            cell.setScale(0); // 初始缩放为0，动画入场
        }

        UiBuilder.factory.wrap(board).pack().addTo(this).center();

        UiBuilder.factory.image("res/cy_wujin/kuang_hover.png").addTo(this).offsetY(-200);
        cursorHighlight = UiBuilder.factory.lastActor();

        // Tile 1 starts selected, so the first grid tap fills the first position after the head.
        selectTile(tiles.get(1));
        // Touch stays off until the first round's words arrive and fillTiles turns it back on.
        ActorHelper.disableTouch(this);
    }

    void startRound(String head) {
        ActorHelper.disableTouch(this);

        headChar = head;
        List<String> words = new ArrayList<>();
        Runnable callback = () -> onWordsLoaded(words);
        // words is filled on a worker thread. onWordsLoaded reads it only in the callback, which
        // IdiomLookup posts to the render thread after filling the list.
        IdiomLookup.loadAsync(head, words, callback);
    }

    private void onWordsLoaded(List<String> words) {
        // 去除已经用过的成语
        for (ChainRecord item : solvedItems) {
            // Removes one copy of each solved word, so an earlier answer cannot come back;
            // undoLastWord drops the last record so that word is allowed again.
            words.remove(item.word);
        }

        // No unused idiom starts with the head, so the chain ends with the end dialog; touch stays
        // disabled from startRound.
        if (words.size() == 0) {
            Sounds.playFile("die.mp3");
            session.platform.ads.showInterstitial();

            navigator.push(new EndResultDialog(IdiomGameScreen.this));

            UiBuilder.toast.show("没有这个字开头的成语");
            return;
        }

        List<String> picked = new ArrayList<>(6);
        // 先随机抽取
        if (words.size() >= 6) {
            Collections.shuffle(words, rng);
            picked.addAll(words.subList(0, 6));
        } else {
            picked.addAll(words);
        }

        candidates.clear();
        gridChars.clear();
        Set<String> seconds = new HashSet<>();
        for (String cy : picked) {
            candidates.add(cy);
            String[] zis = Splitter.split(cy);
            // Pieces after the first go into gridChars once. A piece seen again goes into seconds,
            // and because seconds is a set, it adds one extra copy at the end however often the
            // piece repeats. If two picked words share one character and three share another, each
            // of those appears twice in the grid.
            for (int i = 1; i < zis.length; i++) {
                String zi = zis[i];
                // 去重
                if (gridChars.contains(zi)) {
                    seconds.add(zi);
                } else {
                    gridChars.add(zi);
                }
            }
        }

        gridChars.addAll(seconds);

        // Distractors are not checked against gridChars, so they may duplicate a character already
        // present.
        if (gridChars.size() < 18) {
            List<String> zis = IdiomLookup.pickDistractors(18 - gridChars.size());
            gridChars.addAll(zis);
        }

        UiBuilder.log("本字相关的成语:");
        for (String item : picked) {
            UiBuilder.log(item);
        }

        // Shuffling after padding mixes answer characters with distractors across the grid.
        Collections.shuffle(gridChars, rng);

        fillTiles();
    }

    /**
     * Writes gridChars to the grid cells in order, one entry per cell, then enables touch and
     * calls clearChain on tile 1 before the cells animate in.
     */
    void fillTiles() {
        EndlessCell head = tiles.get(0);
        head.text = headChar;
        head.label.setText(head.text);
        cursorHighlight.setVisible(true);

        int i = 0;
        for (EndlessGrid cell : gridCells) {
            String zi = gridChars.get(i++);
            cell.setGridText(zi);
        }

        ActorHelper.enableTouch(this);
        tiles.get(1).clearChain(); // 让继续可用
        animateTilesIn();
    }

    /**
     * 出现
     */
    void animateTilesIn() {
        for (EndlessGrid cell : gridCells) {
            UiBuilder.factory.wrap(cell).visible(true).scale(0f);

            // Each cell waits a random 0.2 to 0.7 s before growing, so the cells appear in a
            // scattered order.
            float delay = MathUtils.random(0.5f) + 0.2f;
            Action action = Actions.delay(delay, Actions.scaleTo(1f, 1f, 0.5f, Interpolation.sineOut));
            UiBuilder.factory.runAction(action);
        }
    }

    /**
     * The tile texts are read into the word and into the flying labels before clearText empties
     * the tiles at the end. The banner group is taken before banner.advance moves the cursor, so
     * the word lands in the slot being filled.
     */
    void showSolvedBanner(List<EndlessCell> tiles) {
        StringBuilder sb = new StringBuilder(4);
        for (EndlessCell tile : tiles) {
            sb.append(tile.text);
        }

        String cy = sb.toString();

        /// 先隐藏当前展示成语
        Group bannerGroup = banner.currentBanner();
        UiBuilder.factory.text(cy, "res/font/fzltzch.ttf", 36)
                .addTo(bannerGroup).color(paperCream).center().hide();
        Label label = UiBuilder.factory.lastLabel();

        // Each of the four characters flies to its own quarter of the banner label's width. With a
        // 160-wide label, they land at x offsets 0, 40, 80 and 120 from the label's corner in
        // screen coordinates.
        float step = label.getWidth() / 4;
        Vector2 xy1 = label.localToAscendantCoordinates(IdiomGameScreen.this, new Vector2());
        xy1.add(-7, -13);

        float delay = 0.7f;

        int i = 0;
        for (EndlessCell tile : tiles) {
            String text = tile.text;
            Label miniLabel = UiBuilder.factory.text(text, "res/font/fzltzch.ttf", 50)
                    .color(inkRed)
                    .lastLabel();
            UiBuilder.factory.wrapLabel(miniLabel).visible(true).addTo(IdiomGameScreen.this)
                    .attachTo(tile);

            // Scaling the 50-point letters to 0.7 gives 35 points, close to the banner's 36-point
            // label that replaces them.
            Action action = Actions.sequence(
                    Actions.parallel(
                            Actions.moveTo(xy1.x + i * step, xy1.y, delay, Interpolation.sine),
                            Actions.scaleTo(0.7f, 0.7f, delay)
                    ),
                    Actions.removeActor()
            );
            UiBuilder.factory.runAction(action);
            i ++;
        }

        // After the 0.7 s flights, the banner label appears and onBannerShown continues the chain.
        Action action = Actions.sequence(
                Actions.delay(delay),
                Actions.show(),
                Actions.run(() -> onBannerShown(bannerGroup))
        );
        label.addAction(action);

        banner.advance();

        for (EndlessCell tile : tiles) {
            tile.clearText();
        }
        cursorHighlight.setVisible(false);

        // Grid cells shrink to zero; animateTilesIn grows them back when the next round fills
        // them.
        for (Actor cell : gridCells) {
            action = Actions.delay(0.1f, Actions.scaleTo(0f, 0f, 0.3f));
            cell.addAction(action);
        }
    }

    private void onBannerShown(Group bannerGroup) {
        banner.showBanner(bannerGroup);
        checkNextRound();
    }

    // 看是不是真的进入下一轮
    void checkNextRound() {
        // cursor is 9 only after the ninth slot is filled, so the table is swapped for a fresh one
        // before the next round starts.
        if (banner.cursor == 9) {
            banner.reset();
        }

        String head = pendingHead;
        if (head != null) {
            startRound(head); // 开始下一轮
        }
    }

    /**
     * 选中，显示边框
     */
    void selectTile(EndlessCell cell) {
        selectedTile = cell;
        UiBuilder.factory.wrap(cursorHighlight).attachTo(cell);
    }

    /**
     * Runs after each fill. It moves the selection along the next links, and judges the word only
     * when the filled tile has no next tile, which is tile 3.
     */
    void checkAnswer()  {
        EndlessCell next = selectedTile.next;
        if (next != null) {
            selectTile(next);
        } else {
            UiBuilder.toast.show("判断对错");
            ActorHelper.disableTouch(this);
            StringBuilder sb = new StringBuilder(4);

            for (EndlessCell tile : tiles) {
                sb.append(tile.text);
            }
            String word = sb.toString();

            boolean found = false;
            String head = word.substring(0, 1);
            // A word counts only if it is one of this round's candidates; an idiom with the right
            // head that was not picked is judged wrong.
            if (head.equals(headChar)) {
                for (String cy : candidates) {
                    if (word.equals(cy)) {
                        found = true; break;
                    }
                }
            }

            if (found) {
                UiBuilder.toast.show("对");
                // Tile 3 holds the word's last character, which becomes the next head.
                pendingHead = tiles.get(3).text;
                solvedItems.add(new ChainRecord(word));
                Sounds.playRight();
                showSolvedBanner(tiles);
            } else {
                UiBuilder.toast.show("错");
                Sounds.playError();
                // Marks tiles 1 to 3 and leaves the head tile alone; touch comes back after 0.5 s.
                for (int i = 1; i < tiles.size(); i ++) {
                    EndlessCell tile = tiles.get(i);
                    tile.showError();
                }
                ActorHelper.disableTouchTemporarily(this, 0.5f);
            }
        }
    }


    void buildTopBar() {
        UiBuilder.factory.image("res/cy_com/btn_home.png")
                .addTo(this)
                .alignTopRight().offset(-20, -20)
                .clickable();
        UiBuilder.factory.onClick(() -> confirmQuit());

        UiBuilder.factory.sprite("res/cy_com/gold_group.png")
                .addTo(this).alignTopLeft().offset(20, -35);
        Group group = UiBuilder.factory.lastGroup();

        UiBuilder.factory.text("0", "res/font/fzltzch.ttf", 32)
                .color(titleRed).addTo(group)
                .center().offset(20, 0);
        goldLabel = UiBuilder.factory.lastLabel();

        String title = "成语无尽接龙";
        UiBuilder.factory.text(title, "res/font/fzltzch.ttf", 40)
                .color(titleRed)
                .addTo(this).alignTop().offset(32, -45);
    }

    private void confirmQuit() {
        Sounds.playClick();
        String title = "退出确认";
        String content = "此时退出将会丢失进度，且没有任何奖励。";
        Runnable quit = () -> quitGame();

        ConfirmDialog window = new ConfirmDialog(title, content, quit);
        navigator.push(window);
    }

    private void quitGame() {
        navigator.replace(new MainScreen());
    }

    void buildToolbar() {
        Panel toolbar = new Panel(60, 2);

        // 成语 tips 回撤
        UiBuilder.factory.image("res/cy_com/btn_dict.png")
                .addTo(toolbar)
                .clickable()
        ;
        UiBuilder.factory.listen(new ActorClickListener(this::openDictionary));

        // 提示按钮
        UiBuilder.factory.button("res/cy_com/btn_tips.png")
                .addTo(toolbar)
                .clickable()
        ;
        // Shows the first candidate that starts with headChar. lastCy remembers the last paid
        // idiom, so showing the same idiom again in a row costs nothing. Payment takes a free tip
        // first and coins second.
        UiBuilder.factory.listen(new ActorClickListener() {
            String lastCy;

            @Override
            public void onClick(Actor actor) {
                String cy = "";
                for (String s : candidates) {
                    if (s.startsWith(headChar)) {
                        cy = s;
                        break;
                    }
                }
                // 如果弹出来的题目 相同，就不再消耗
                if (cy.equals(lastCy)) {
                    Sounds.playClick();
                    navigator.push(new HintDialog(cy));

                } else {
                    lastCy = cy;
                    // 消耗 tips
                    if (session.progressSaver.freeTips.consume(1)) {
                        Sounds.playFile("tishi.mp3");//提示音效

                        navigator.push(new HintDialog(cy));
                        refresh();

                    } else if (session.wallet.coins.consume(C.cywj_tip)) {
                        Sounds.playFile("tishi.mp3");//提示音效

                        navigator.push(new HintDialog(cy));
                        refresh();

                    } else {
                        lastCy = null; // not paid, so the next tap must pay
                        navigator.toast("金币不足");
                    }
                }
            }
        });

        tipBox = UiBuilder.factory.lastGroup();

        // 兑换按钮
        UiBuilder.factory.image("res/cy_com/btn_freetips.png")
                .addTo(toolbar)
                .clickable()
        ;
        if (C.review) UiBuilder.factory.hide();

        UiBuilder.factory.listen(new ActorClickListener(2000) {
            void addTipsReward() {
                session.progressSaver.freeTips.add(2);
                refresh(); // 更新
                String text = "提示+2";
                navigator.push(new ItemRewardDialog(text, "res/cy_com/icon_tip.png"));
            }

            @Override
            public void onClick(Actor actor) {
                // The two tips are granted only through addTipsReward, which is passed to the
                // rewarded ad as its callback.
                session.platform.ads.showRewarded(this::addTipsReward);
            }
        });


        // 回退按钮
        UiBuilder.factory.image("res/cy_wujin/back_last.png")
                .addTo(toolbar)
                .clickable()
        ;
        if (C.review) UiBuilder.factory.hide();
        UiBuilder.factory.listen(new ActorClickListener(1000) {
            @Override
            public void onClick(Actor actor) {
                IdiomGameScreen thiz = IdiomGameScreen.this;
                // cursor 0 means no slot of the current table holds a solved word, which is also
                // the case right after a table reset.
                if (thiz.banner.cursor == 0) {
                    thiz.navigator.toast("第一题不可用");
                } else {
                    thiz.session.platform.ads.showRewarded(() -> thiz.undoLastWord());
                }
            }
        });

        UiBuilder.factory.wrap(toolbar).pack().addTo(this)
                .alignBottom().offsetY(5);
    }

    private void openDictionary() {
        Sounds.playClick();

        navigator.push(new CyDictionaryScene(solvedItems, true));
    }


    /**
     * Rebuilds the badge from scratch each call: with free tips it shows a red dot with their
     * count, otherwise the coin price of a tip.
     */
    void refreshTipButton(Group btnTip) {
        btnTip.clearChildren();

        if (session.progressSaver.freeTips.hasAny()) {
            UiBuilder.factory.sprite("res/cy_com/red_dot.png")
                    .addTo(btnTip).alignTopRight()
                    .offset(-2, 35);

            Group group = UiBuilder.factory.lastGroup();
            int count = session.progressSaver.freeTips.get();
            UiBuilder.factory.text("" + count, "res/font/fzltzch.ttf", 22)
                    .colorHex("fefefe")
                    .addTo(group).center();
        } else {
            UiBuilder.factory.sprite("res/cy_com/gold_xiao.png")
                    .addTo(btnTip).alignBottomLeft().offset(-14, 40);

            Group group = UiBuilder.factory.lastGroup();
            UiBuilder.factory.text("" + C.cywj_tip, "res/font/fzltzch.ttf", 22)
                    .colorHex("92fbd7").addTo(group)
                    .alignLeft().offset(group.getWidth() + 2, 2);
        }
    }

    /**
     * 撤销上一步操作
     */
    void undoLastWord() {
        // rollback empties the last filled slot. The removed word's first character is the head of
        // the round it answered, so that round plays again with the word allowed once more.
        banner.rollback();

        ChainRecord item = solvedItems.remove(solvedItems.size() - 1);
        String head = item.word.substring(0, 1);
        startRound(head);
    }

    /**
     * A grid tap fills the selected tile only if it is still empty; checkAnswer then moves on or
     * judges.
     */
    ActorClickListener gridListener = new ActorClickListener(50) {
        @Override
        public void onClick(Actor actor) {
            EndlessCell cell = selectedTile;
            if (cell != null && !cell.isFilled()) {
                Sounds.playFile("click_zi.mp3");
                EndlessGrid grid = (EndlessGrid) actor;
                selectedTile.fill(grid);
                checkAnswer();
            }
        }
    };

    /**
     * Only filled answer tiles react: clearChain runs on the tapped tile, which is then selected
     * for refilling.
     */
    ActorClickListener tileListener = new ActorClickListener(50) {
        @Override
        public void onClick(Actor actor) {
            EndlessCell cell = (EndlessCell) actor;
            if (cell.isFilled()) {
                //点击音效
                Sounds.playFile("bu.mp3");

                cell.clearChain(); // 取消
                selectTile(cell);
            }
        }
    };

    @Override
    public void refresh() {
        // goldLabel shows the wallet balance, not the coins field; this runs after tip purchases
        // and rewards.
        goldLabel.setText(session.wallet.coins.text());
        refreshTipButton(tipBox);
    }


    /**
     * Shows one idiom in a box, with a button that removes the dialog.
     */
    private static class HintDialog extends BaseScene {

        String idiom;

        public HintDialog(String idiom) {
            this.idiom = idiom;
        }

        @Override
        public void build() {
            UiBuilder.factory.sprite("res/cy_com/box1.png").addTo(this).center();

            Group group = UiBuilder.factory.lastGroup();
            UiBuilder.factory.text(idiom, "res/font/fzltzch.ttf", 50)
                    .color(inkRed).addTo(group).center().offset(0, 40);

            UiBuilder.factory.image("res/cy_com/get_ok_234.png")
                    .addTo(group).alignBottom().offsetY(55).clickable();
            UiBuilder.factory.onClick(this::remove);
        }
    }

}
