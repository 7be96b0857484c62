/*
 * An answer cell in the endless mode that takes its character from an EndlessGrid tile, hiding the
 * tile while it holds it and showing it again when cleared. Cells link through next into a chain
 * that clearChain empties from any cell onward. Whether a cell counts as filled depends only on
 * its tile link, not on its text.
 */
package app.endless;

import app.ui.UiBuilder.UiFactory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * 答案框
 */
class EndlessCell extends Group {
    static Color errorColor = Color.valueOf("991402");

    String text = "";
    EndlessGrid grid;

    IdiomGameScreen scene;
    EndlessCell next;
    Image image;
    Label label;

    public EndlessCell (IdiomGameScreen scene) {
        this.scene = scene;
        setTransform(true);
        UiFactory.image("res/cy_wujin/kuang121.png").addTo(this);

        image = UiFactory.lastImage();
        UiFactory.select(this).sizeFrom(image).originCenter();

        // Created with a placeholder character and emptied at once, so each cell starts blank.
        UiFactory.label("好", "res/font/fzltzch.ttf", 60).addTo(this).color(errorColor).center();
        label = UiFactory.lastLabel();
        label.setText("");
    }

    void fill (EndlessGrid grid) {
        text = grid.text;
        label.setText(text);

        // Keeping the tile is what makes isFilled true and lets clearChain show it again.
        this.grid = grid;
        grid.setVisible(false);
    }

    /**
     * Walks from this cell along every next link, emptying each filled cell and showing its grid
     * again; empty cells are passed over but the walk goes on. The do-while means this cell is
     * always checked, and selection then returns to it.
     */
    void clearChain () {
        EndlessCell cell = this;
        do {
            if (cell.grid != null) {
                cell.text = "";
                cell.label.setText("");

                cell.grid.setVisible(true);
                cell.grid = null;
            }
            cell = cell.next;
        } while (cell != null);

        scene.selectTile(this);
    }

    boolean isFilled() {
        return grid != null ;
    }

    /**
     * Empties only the shown text; the tile link stays, so isFilled still reports true and the
     * tile stays hidden.
     */
    void clearText () {
        text = "";
        label.setText("");
    }

    void showError() {
        UiFactory.image("res/cy_wujin/kuang_error.png").addTo(this).zIndex(1);

        Action blink = Actions.sequence(
                Actions.delay(0.1f),
                Actions.hide(),
                Actions.delay(0.1f),
                Actions.show());

        Action action = Actions.sequence(
                Actions.repeat(2, blink),
                Actions.delay(0.1f),
                Actions.removeActor());

        // Called right after the error frame is added, so the blinking and the final removal apply
        // to that frame; two 0.2 s blinks and a 0.1 s pause remove it about 0.5 s after showError.
        UiFactory.act(action);
    }
}
