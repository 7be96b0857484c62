/*
 * An answer slot on the puzzle board: a group showing the slot image and one letter label. fill
 * moves a tile's letter into the label and hides the tile, and clearLetter reverses that.
 * markCorrect writes a hinted letter that can no longer be removed, and shakeWrong flashes an
 * overlay to mark a wrong answer.
 */
package app.level3;

import app.ui.UiBuilder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * One answer slot. It counts as filled either through a tile placed by the player (tile is
 * non-null) or through a hint (filled flag).
 */
class LetterSlot extends Group {
    /**
     * Shared by every slot, so all letter labels use this one colour.
     */
    static Color textColor = Color.valueOf("991402");
    LetterTile tile;
    String text = "";
    boolean filled = false;

    LetterSlot nextSlot;
    PuzzleScene scene;
    Image icon;
    Label label;

    public LetterSlot(PuzzleScene scene) {
        this.scene = scene;
        setTransform(true);
        UiBuilder.ui.image("res/cy_xhy/fk1.png").addTo(this);
        icon = UiBuilder.ui.imageActor();
        // The slot is packed before the label exists, so only the image decides its size, and the
        // label is centred within that.
        UiBuilder.ui.wrap(this).addChild(icon).pack();

        UiBuilder.ui.label("好", "res/font/fzltzch.ttf", 56).addTo(this)
                .color(textColor).center();
        // The label was built with one character and is emptied here; it stays blank until fill or
        // markCorrect sets a letter.
        label = UiBuilder.ui.labelActor();
        label.setText("");
    }

    /**
     * Hides the tile and keeps a link both ways, so clearLetter() can show the tile again.
     */
    void fill(LetterTile input) {
        // Expects an empty slot: a tile already held is overwritten without being shown again.
        this.tile = input;
        this.text = input.letter;
        label.setText(text);
        input.setVisible(false);
        input.slot = this;
    }

    /**
     * Only resets a slot filled by a tile. A hint-filled slot has no tile, so it stays filled.
     */
    void clearLetter() {
        if (tile != null) {
            text = "";
            label.setText("");
            tile.setVisible(true);
            tile = null;
        }
    }

    boolean isFilled() {
        return tile != null || filled;
    }

    /**
     * Clearing the listeners removes slotClick, so a hinted letter cannot be taken out.
     */
    void markCorrect(String letter) {
        text = letter;
        label.setText(text);
        filled = true;
        clearListeners();

        UiBuilder.ui.image("res/cy_xhy/icon_dui.png").addTo(this).topRight().offset(10, -8);
    }

    /**
     * The red overlay blinks twice at 0.2 s per blink, then is removed after another 0.1 s, 0.5 s
     * in total.
     */
    void shakeWrong() {
        // Index 1 puts the overlay just above the slot image, which was the first child added in
        // the constructor.
        UiBuilder.ui.image("res/cy_xhy/fk2.png").addTo(this).zIndex(1);
        Action action = Actions.sequence(Actions.delay(0.1f), Actions.hide(),
                Actions.delay(0.1f), Actions.show()
        );
        action = Actions.sequence(Actions.repeat(2, action),
                Actions.delay(0.1f), Actions.removeActor());

        UiBuilder.ui.runAction(action);
    }

}
