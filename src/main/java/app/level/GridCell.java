/*
 * A board square for the idiom puzzle: a Group holding a background image and a centered text
 * label, built either as a bare placeholder or from a level tile. Flagged tiles start filled with
 * their letter on green; the rest start empty on blue and clickable so an input tile can be
 * placed. The board links cells through row, column and prev/next references, attaches and
 * detaches input tiles, and marks wrong letters red. It calls fill once a letter is settled, which
 * locks the cell and discards its tile.
 */
package app.level;

import app.ui.UiBuilder;
import app.ui.UiBuilder.UiFactory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;

class GridCell extends Group {
    static Color lightColor = Color.valueOf("f7ffff");
    static Color redColor = Color.valueOf("f91c1c");

    int row, col;
    ArrayList<GridCell> rowNeighbors, colNeighbors;
    GridCell prevCell, nextCell;

    // Input tile attached to this cell
    private InputTile attached;
    private boolean marked;

    // Background image (green=filled, blue=empty)
    private final Image background;
    private PuzzleBoard frame;

    // Cell content
    IdiomLevel.IdiomTile cellData;
    private boolean filled;
    String text;
    private Label label;

    /**
     * Placeholder cell with only the light background stretched to the group size; it builds no
     * label and keeps no board reference.
     */
    public GridCell() {
        this.setTransform(false);
        UiFactory.builder.image("res/cy_tzjl/light70.png").addTo(this).sizeTo(this);
        this.background = UiFactory.builder.lastImage();
    }

    public GridCell(IdiomLevel.IdiomTile zi, PuzzleBoard gridFrame) {
        this.frame = gridFrame;
        this.setTransform(false);
        UiFactory.builder.image("res/cy_tzjl/light70.png").addTo(this);
        this.background = UiFactory.builder.lastImage();
        // The group takes the background image's size, so the label's center placement below is
        // relative to the tile image.
        UiFactory.builder.wrap(this).sameSize(this.background).pack();
        this.cellData = zi;
        if (zi.flagged) {
            this.background.setDrawable(UiBuilder.skin.loadDrawable("res/cy_tzjl/green70.png"));
            this.filled = true;
            this.text = zi.letter;
        } else {
            this.filled = false;
            this.background.setDrawable(UiBuilder.skin.loadDrawable("res/cy_tzjl/blue70.png"));
            // Only empty cells are made clickable; fill later drops their listeners.
            UiFactory.builder.wrap(this).clickable();
            this.text = "";
        }
        UiFactory.builder.label(this.text, "res/font/fzltzch.ttf", 40).tint(lightColor).addTo(this)
                .center().offset(0, 2);
        this.label = UiFactory.builder.lastLabel();
    }

    public void setCellText(String text) {
        this.text = text;
        this.label.setText(text);
    }

    public void clearText() {
        this.text = "";
        this.label.setText("");
    }

    boolean isFilled() {
        return this.filled;
    }

    void fill() {
        if (this.filled) {
            return;
        }
        this.filled = true;
        // The green image is layered above the blue background at z-order 1 rather than replacing
        // its drawable.
        UiFactory.builder.image("res/cy_tzjl/green70.png").addTo(this).zOrder(1);
        this.label.setColor(lightColor);
        this.clearListeners();
        InputTile tile = this.attached;
        if (tile != null) {
            // An attached tile is taken out of the board's input tiles and removed from its
            // parent.
            this.frame.inputTiles.remove(tile);
            this.attached.remove();
        }
    }

    void attachTile(InputTile tile) {
        this.attached = tile;
    }

    boolean hasTile() {
        return this.attached != null;
    }

    void detachTile() {
        this.attached = null;
    }

    /**
     * Sends the attached tile back to its home position but keeps the reference; detachTile is a
     * separate call.
     */
    void returnTile() {
        InputTile tile = this.attached;
        if (tile != null) {
            tile.returnHome();
        }
    }

    void markWrong() {
        this.marked = true;
        this.label.setColor(redColor);
    }

    boolean isMarked() {
        return this.marked;
    }

    /**
     * Restores the light text color of each marked cell in this cell's row and column lists, and
     * the null checks let cells without neighbor lists through. Neighbors keep their own marked
     * flag; only this cell's flag is reset.
     */
    void clearMarks() {
        ArrayList<GridCell> rows = this.rowNeighbors;
        if (rows != null) {
            for (GridCell grid : rows) {
                if (grid.isMarked()) {
                    grid.label.setColor(lightColor);
                }
            }
        }

        ArrayList<GridCell> cols = this.colNeighbors;
        if (cols != null) {
            for (GridCell grid : cols) {
                if (grid.isMarked()) {
                    grid.label.setColor(lightColor);
                }
            }
        }

        this.marked = false;
    }
}
