/*
 * Builds a modal question box by hand from scene2d actors. A translucent black shade covers the
 * screen, and a centred 600 by 400 panel holds a title, wrapped content and two buttons. A click
 * plays the sound, removes the dialog from its parent, then runs that button's action, so the
 * action runs with the dialog already gone. The left button runs onNo and the right one onYes; a
 * null action only closes the dialog.
 */
package app.dialog;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.UiBuilder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * A modal yes/no question. Either button closes the dialog and then runs its action.
 */
public class ConfirmDialog extends BaseScene {

    private static final String FONT = "res/font/fzltzch.ttf";

    final String title;
    final String content;
    final Runnable onYes;
    final Runnable onNo;

    public ConfirmDialog(String title, String content, Runnable onYes) {
        // Without a no-action, the left button only closes the dialog.
        this(title, content, onYes, null);
    }

    public ConfirmDialog(String title, String content, Runnable onYes, Runnable onNo) {
        this.title = title;
        this.content = content;
        this.onYes = onYes;
        this.onNo = onNo;
    }

    @Override
    public void build() {
        // The shade takes every touch, so the scene underneath can't be used while this is open.
        Image shade = new Image(UiBuilder.skin.loadDrawable("black"));
        shade.setSize(getWidth(), getHeight());
        shade.getColor().a = 0.6f;
        addActor(shade);

        Group box = new Group();
        box.setSize(600, 400);
        // Centres the box on the dialog, which BaseScene sized to the stage.
        box.setPosition((getWidth() - box.getWidth()) / 2, (getHeight() - box.getHeight()) / 2);
        addActor(box);
        Image panel = new Image(UiBuilder.skin.loadDrawable("white"));
        panel.setSize(box.getWidth(), box.getHeight());
        panel.setColor(Color.valueOf("fff4dc"));
        box.addActor(panel);

        Label titleLabel = label(title, 40, Color.valueOf("a03025"));
        // Centres the title horizontally and puts its top 40 below the top of the box.
        titleLabel.setPosition((box.getWidth() - titleLabel.getWidth()) / 2, box.getHeight() - 40 - titleLabel.getHeight());
        box.addActor(titleLabel);

        Label contentLabel = label(content, 30, Color.DARK_GRAY);
        contentLabel.setWrap(true);
        contentLabel.setAlignment(Align.center);
        // Wrapping needs a fixed width. This one is 520, leaving 40 on each side, and the height
        // is then taken from the wrapped text.
        contentLabel.setWidth(box.getWidth() - 80);
        contentLabel.setHeight(contentLabel.getPrefHeight());
        // Centres the content vertically, lifted 10 above centre, away from the buttons along the
        // bottom.
        contentLabel.setPosition(40, (box.getHeight() - contentLabel.getHeight()) / 2 + 10);
        box.addActor(contentLabel);

        box.addActor(button("取消", 60, onNo));
        // The right button's left edge is 600 - 60 - 200 = 340, so both buttons sit 60 from their
        // own side of the box.
        box.addActor(button("确定", box.getWidth() - 60 - 200, onYes));
    }

    private Label label(String text, int size, Color color) {
        Label.LabelStyle style = new Label.LabelStyle(UiBuilder.skin.getLabelStyle(FONT, size));
        style.fontColor = color;
        Label label = new Label(text, style);
        label.pack();
        return label;
    }

    private Group button(String text, float left, Runnable action) {
        Group button = new Group();
        button.setBounds(left, 40, 200, 80);
        Image bg = new Image(UiBuilder.skin.loadDrawable("white"));
        bg.setSize(button.getWidth(), button.getHeight());
        bg.setColor(Color.valueOf("e0a040"));
        // The background and the label take no touches, so every hit on the button lands on the
        // group and its listener.
        bg.setTouchable(Touchable.disabled);
        button.addActor(bg);
        Label label = label(text, 34, Color.WHITE);
        label.setPosition((button.getWidth() - label.getWidth()) / 2, (button.getHeight() - label.getHeight()) / 2);
        label.setTouchable(Touchable.disabled);
        button.addActor(label);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Sounds.playClick();
                // This remove() is the dialog's own, since ClickListener has none. It takes the
                // whole dialog off before the action runs.
                remove();
                if (action != null) action.run();
            }
        });
        return button;
    }
}
