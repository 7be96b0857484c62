/*
 * Shows one chain record's fields in a dialog and lets the player add or remove its word from
 * session favorites. A constructor stores the record and either a CollectListener or the
 * hideButton flag. build lays out the group from buildContent, sizes the background around it, and
 * adds the title, a close button and, unless hidden, an add/remove button pair sharing one spot.
 * collectListener updates session.favorites, swaps which of the two buttons is visible, shows a
 * toast and passes the new state to the callback.
 */
package app.calvera.ui;

import app.calvera.data.ChainRecord;
import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.UiBuilder;
import app.ui.actor.listener.ActorClickListener;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;

/**
 * 成语详细信息对话框
 */
public class CalveraDetailDialog extends BaseScene {

    static Color titleColor = Color.valueOf("991402");
    static Color bodyColor = Color.valueOf("723105");

    /**
     * Record being shown; its word is both the title text and the favorites key.
     */
    ChainRecord item;
    /**
     * Null when the hideButton constructor is used, hence the null check before notifying.
     */
    CollectListener callback;
    boolean hideButton;
    /**
     * removeButton and addButton are assigned only in build, and only when hideButton is false;
     * they overlap and exactly one is visible at a time.
     */
    Actor removeButton;
    Actor addButton;
    ActorClickListener collectListener = new ActorClickListener() {
        @Override
        public void onClick(Actor actor) {
            Sounds.playClick();
            // 变更界面、提示
            String cy = item.word;
            boolean isCollect;
            // The clicked actor decides the action: the remove button means the word is currently
            // a favorite; any other actor (the add button) adds it.
            if (actor == removeButton) {
                // 需要删除
                session.favorites.remove(cy);
                isCollect = false;
            } else {
                // 需要收藏
                session.favorites.add(cy);
                isCollect = true;
            }

            // Mirrors the initial toggle in build, so the visible button always offers the
            // opposite of the current state.
            if (isCollect) {
                // 隐藏添加按钮
                removeButton.setVisible(true);
                addButton.setVisible(false);
                navigator.toast("已添加");
            } else {
                // 隐藏删除按钮
                removeButton.setVisible(false);
                addButton.setVisible(true);
                navigator.toast("已删除");
            }
            // Lets the opener react; the list screen, for example, sets the tile's alpha from this
            // flag.
            if (callback != null) {
                callback.onCollectChanged(isCollect);
            }
        }
    };

    /**
     * Used when the caller wants favorite changes reported; hideButton stays false, so the buttons
     * are built.
     */
    public CalveraDetailDialog(ChainRecord cyItem, CollectListener callback) {
        item = cyItem;
        this.callback = callback;
    }

    /**
     * No callback here; with hideButton true, build returns before creating the favorite buttons.
     */
    public CalveraDetailDialog(ChainRecord cyItem, boolean hideButton) {
        item = cyItem;
        this.hideButton = hideButton;
    }

    @Override
    public void build() {
        // 构建内容
        Group contentView = buildContent(item);

        // 对话框
        Image dialogBody = UiBuilder.UiFactory.ninePatch("res/cy_com/dic_bg.png")
                .getImage();

        // 调整高度
        if (contentView.getHeight() + 203 > 1000) {
            // Dialog height is the content height plus 203, held between 743 and 1000: content 400
            // gives 743, 700 gives 903, and 900 would give 1103, so it is capped at 1000.
            dialogBody.setHeight(1000);
        } else {
            if (contentView.getHeight() + 203 > 743) {
                dialogBody.setHeight(contentView.getHeight() + 203);
            } else {
                dialogBody.setHeight(743);
            }
        }
        UiBuilder.UiFactory
                .withImage(dialogBody)
                .addTo(this)
                .center();

        // 内容容器
        Group box = UiBuilder.UiFactory.getGroup();
        // 内容
        if (contentView.getHeight() + 203 > dialogBody.getHeight()) {
            // Reached only when the height was capped at 1000; the content then scrolls in a
            // 550-wide viewport 1000 − 203 = 797 high, matching the 550 wrap width in
            // buildContent.
            UiBuilder.UiFactory.scroll(contentView)
                    .size(550, dialogBody.getHeight() - 203)
                    .addTo(box)
                    .topCenter()
                    .offset(0, -84);
        } else {
            // Content fits, so it is placed directly, 84 below the top of the box.
            UiBuilder.UiFactory.with(contentView)
                    .addTo(box)
                    .topCenter()
                    .offset(0, -84);
        }
        // 标题
        UiBuilder.UiFactory.label(item.word, "res/font/fzltzch.ttf", 36)
                .color(titleColor)
                .addTo(box)
                .topCenter()
                .offset(0, -30);

        // 标题控件
        Actor title = UiBuilder.UiFactory.getActor();
        {
            UiBuilder.UiFactory.image("res/cy_com/dic_detail_icon.png")
                    .addTo(box)
                    .topLeft().offset(60, -40);

            UiBuilder.UiFactory.image("res/cy_com/btn_ok_180.png")
                    .addTo(box)
                    .bottomCenter()
                    .offset(0, 45);

            // Makes the confirm button image, the actor the previous chain built, close the
            // dialog.
            UiBuilder.UiFactory.clickable()
                    .onClick((() -> closeDialog()));
        }
        // Returning here leaves both favorite buttons null, and collectListener is never attached.
        if (hideButton) {
            // 隐藏收藏按钮
            return;
        }
        // 收藏按钮
        boolean isCollect = session.favorites.contains(item.word);
        {
            // 已收藏，点击取消收藏
            UiBuilder.UiFactory.image("res/cy_com/dic_have_add.png")
                    .addListener(collectListener);
            // Both buttons go right of the title label, 50 away and vertically aligned with it, so
            // they overlap and only visibility decides which one shows.
            UiBuilder.UiFactory.addTo(box)
                    .clickable()
                    .alignY(title)
                    .rightOf(title, 50);

            // getActor returns the actor the preceding chain made clickable; it is kept so
            // collectListener can compare the clicked actor against it.
            removeButton = UiBuilder.UiFactory.getActor();
            // 未收藏，点击收藏
            UiBuilder.UiFactory.image("res/cy_com/dic_add.png")
                    .addListener(collectListener);
            UiBuilder.UiFactory.addTo(box)
                    .clickable()
                    .alignY(title)
                    .rightOf(title, 50);

            addButton = UiBuilder.UiFactory.getActor();

            // 切换按钮
            if (isCollect) {
                // 隐藏添加按钮
                removeButton.setVisible(true);
                addButton.setVisible(false);
            } else {
                // 隐藏删除按钮
                removeButton.setVisible(false);
                addButton.setVisible(true);
            }
        }
    }

    /**
     * Removes this dialog from its parent; favorite changes already made stay in the session.
     */
    private void closeDialog() {
        Sounds.playClick();
        remove();
    }

    /**
     * Stacks heading/body label pairs left-aligned in a VerticalGroup: headings at size 30 in
     * titleColor, bodies at 24 in bodyColor. Pinyin and explanation are always added; source,
     * example, synonym and antonym appear only when their text is not empty, so a record with just
     * the first two yields four labels.
     */
    private Group buildContent(ChainRecord item) {
        // 文本宽度
        int tw = 550;
        int font_s1 = 30;
        int font_s2 = 24;
        VerticalGroup group = new VerticalGroup();
        group.padTop(10);
        group.space(5);
        group.columnAlign(Align.left);

        // 拼音
        UiBuilder.UiFactory.label("拼音", "res/font/xmlt.ttf", font_s1)
                .addTo(group)
                .color(titleColor);
        UiBuilder.UiFactory.label("[" + item.pinyin + "]",
                        "res/font/xmlt.ttf", font_s2)
                .addTo(group)
                .color(bodyColor);

        // 解释
        UiBuilder.UiFactory.label("成语解释", "res/font/xmlt.ttf", font_s1)
                .addTo(group)
                .color(titleColor);
        // Long text wraps at 550, the same width as the scroll viewport in build.
        UiBuilder.UiFactory.wrapLabel(item.explanation,
                        "res/font/xmlt.ttf", font_s2)
                .wrap(tw, 8)
                .color(bodyColor)
                .addTo(group);

        // 出处
        if (!item.source.equals("")) {
            UiBuilder.UiFactory.label("成语出处", "res/font/xmlt.ttf", font_s1)
                    .addTo(group)
                    .color(titleColor);
            UiBuilder.UiFactory.wrapLabel(item.source,
                            "res/font/xmlt.ttf", font_s2)
                    .wrap(tw, 8)
                    .color(bodyColor)
                    .addTo(group);
        }
        // 例句
        if (!item.example.equals("")) {
            UiBuilder.UiFactory.label("例句", "res/font/xmlt.ttf", font_s1)
                    .addTo(group)
                    .color(titleColor);
            UiBuilder.UiFactory.wrapLabel(item.example,
                            "res/font/xmlt.ttf", font_s2)
                    .wrap(tw, 8)
                    .color(bodyColor)
                    .addTo(group);
        }
        // 近义词
        if (!item.synonym.equals("")) {
            UiBuilder.UiFactory.label("近义词", "res/font/xmlt.ttf", font_s1)
                    .addTo(group)
                    .color(titleColor);
            UiBuilder.UiFactory.wrapLabel(item.synonym,
                            "res/font/xmlt.ttf", font_s2)
                    .wrap(tw, 8)
                    .color(bodyColor)
                    .addTo(group);
        }
        // 反义词
        if (!item.antonym.equals("")) {
            UiBuilder.UiFactory.label("反义词", "res/font/xmlt.ttf", font_s1)
                    .addTo(group)
                    .color(titleColor);
            UiBuilder.UiFactory.wrapLabel(item.antonym,
                            "res/font/xmlt.ttf", font_s2)
                    .wrap(tw, 8)
                    .color(bodyColor)
                    .addTo(group);
        }
        // Packs so the height read in build is the real content height.
        group.pack();
        return group;
    }
}
