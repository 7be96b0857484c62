/*
 * Represents one lettered tile on the puzzle board as a scene2d group holding a coloured
 * background image and a text label, and keeps the board's pieces grid in step with its own row
 * and col. Grid changes (place, moveTo, removeBlock) write board.pieces directly, while screen
 * position follows separately: updateTarget turns row and col into a pixel target, which
 * snapToTarget applies at once or animateToTarget slides to. The neighbour accessors and collect
 * methods read the same grid to gather up to three blocks in a line from a drag distance.
 */
package app.board;

import app.ui.UiBuilder;
import app.ui.UiBuilder.UiFactory;
import app.ui.actor.ActorHelper;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;

class Block extends Group {

    /**
     * Cell size in pixels; updateTarget multiplies col by blockWidth and row by blockHeight, and
     * the collect methods use both, plus linkGap, as drag-distance thresholds.
     */
    static int blockWidth = 118;
    static int blockHeight = 110;
    static int linkGap = 30;

    private Image picture;
    private Label label;

    PuzzleLevel.Tile tile;
    private BoardView board;
    int col, row;
    private boolean highlighted;
    private boolean moved;

    Vector2 target = new Vector2();

    public Block(PuzzleLevel.Tile tile, BoardView board) {
        // A scene2d group ignores its own scale when drawing children unless transform is on, so
        // this lets the scale actions in pulse and removeBlock shrink image and label together;
        // the centred origin makes them scale about the middle.
        setTransform(true);
        this.tile = tile;
        this.board = board;

        setSize(blockWidth, blockHeight);
        setOrigin(Align.center);

        // The background is 1.068 times as tall as it is wide, about 126 px at 118 wide, so it
        // overruns the 110 px cell height.
        UiFactory.image("res/cy_fkxc/block_blue.png").addToGroup(this)
                .setSize(blockWidth, blockWidth * 1.068f);
        picture = UiFactory.lastImage();

        int fsize = 50;
        // Boards with eight or more columns get the smaller size 44 font.
        if (board.cols >= 8)
            fsize = 44;
        UiFactory.labelWithFont(tile.text, "res/font/fzltzch.ttf", fsize).addToGroup(this)
                .centerInParent().moveBy(0, -1);
        label = UiFactory.lastLabel();
    }

    void pulse() {
        // Squeezes to 90%, overshoots to 105% and settles back, 0.1 s each, 0.3 s in all.
        Action action = Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 0.1f),
                Actions.scaleTo(1.05f, 1.05f, 0.1f),
                Actions.scaleTo(1f, 1f, 0.1f));
        addAction(action);
    }

    void highlight() {
        // The flag stops repeated calls from restarting the pulse; unhighlight, also run at the
        // end of shake, clears it.
        if (highlighted) return;
        highlighted = true;
        picture.setDrawable(UiBuilder.skin.loadDrawable("res/cy_fkxc/block_yellow.png"));
        pulse();
    }

    void unhighlight() {
        highlighted = false;
        picture.setDrawable(UiBuilder.skin.loadDrawable("res/cy_fkxc/block_blue.png"));
    }

    void shake() {
        picture.setDrawable(UiBuilder.skin.loadDrawable("res/cy_fkxc/block_red.png"));
        // Two 0.2 s moves bob the block up 5 px and back, so the 0.4 s delay below restores the
        // blue image just as the bob ends.
        Action action2 = Actions.sequence(Actions.moveBy(0, 5, 0.2f, Interpolation.bounceOut),
                Actions.moveBy(0, -5, 0.2f, Interpolation.swingOut));
        addAction(action2);
        Action action = Actions.delay(0.4f, Actions.run(this::unhighlight));
        addAction(action);
    }

    /**
     * Used for first placement: it fills the new cell but leaves any old cell as it is and does
     * not set moved, so animateToTarget will not slide it.
     */
    void place(int r, int c) {
        board.pieces[r][c] = this;
        row = r;
        col = c;
    }

    /**
     * Clears the old cell before filling the new one and marks the block moved so the next
     * animateToTarget slides it; the target itself only changes through updateTarget.
     */
    void moveTo(int r, int c) {
        moved = true;
        board.pieces[row][col] = null;
        board.pieces[r][c] = this;
        row = r;
        col = c;
    }

    void updateTarget() {
        // Example: col 2, row 3 gives a target of (236, 330).
        target.x = col * blockWidth;
        target.y = row * blockHeight;
    }

    void snapToTarget() {
        setPosition(target.x, target.y);
    }

    void animateToTarget() {
        // Consumes the moved flag, so each moveTo yields one 0.2 s slide and blocks that did not
        // move stay put.
        if (!moved) return;
        moved = false;
        float time = 0.2f;
        Action action = Actions.moveTo(target.x, target.y, time);
        addAction(action);
    }

    void removeBlock() {
        System.out.println("goDie");

        // Touch goes off and the cell is freed at once, while the board stays locked through the
        // 0.3 s shrink and is unlocked just before the actor leaves its parent; row and col keep
        // their last values.
        ActorHelper.disableTouch(this);
        board.pieces[row][col] = null;
        board.lock();
        Action action = Actions.sequence(Actions.scaleTo(0, 0, 0.3f), Actions.run(board::unlock), Actions.removeActor());
        addAction(action);
    }

    /**
     * Each neighbour accessor returns null past the board edge or for an empty cell; up steps row
     * by -1 and down by +1.
     */
    Block right() {
        if (col + 1 < board.cols)
            return board.pieces[row][col + 1];
        return null;
    }

    Block left() {
        if (col - 1 >= 0)
            return board.pieces[row][col - 1];
        return null;
    }

    Block down() {
        if (row + 1 < board.rows)
            return board.pieces[row + 1][col];
        return null;
    }

    Block up() {
        if (row - 1 >= 0)
            return board.pieces[row - 1][col];
        return null;
    }

    /**
     * Collects up to three blocks in a line, stopping at the first empty cell or edge; each
     * further block needs the distance to pass another blockHeight. Example: distance 200 passes
     * 30 and 140 but not 250, so two blocks are added.
     */
    void collectDown(float distance, List<Block> links) {
        Block an;
        if ((an = down()) != null && distance > Block.linkGap) {
            links.add(an);
            if ((an = an.down()) != null && distance > Block.linkGap + Block.blockHeight) {
                links.add(an);
                if ((an = an.down()) != null && distance > Block.linkGap + 2 * Block.blockHeight) {
                    links.add(an);
                }
            }
        }
    }

    void collectUp(float distance, List<Block> links) {
        Block an;
        if ((an = up()) != null && distance > Block.linkGap) {
            links.add(an);
            if ((an = an.up()) != null && distance > (Block.linkGap + Block.blockHeight)) {
                links.add(an);
                if ((an = an.up()) != null && distance > Block.linkGap + 2 * Block.blockHeight) {
                    links.add(an);
                }
            }
        }
    }

    /**
     * Horizontal thresholds use blockWidth instead: 30, 148 and 266 px for the first, second and
     * third block.
     */
    void collectRight(float distance, List<Block> links) {
        Block an;
        if ((an = right()) != null && distance > Block.linkGap) {
            links.add(an);
            if ((an = an.right()) != null && distance > Block.linkGap + Block.blockWidth) {
                links.add(an);
                if ((an = an.right()) != null && distance > Block.linkGap + 2 * Block.blockWidth) {
                    links.add(an);
                }
            }
        }
    }

    void collectLeft(float distance, List<Block> links) {
        Block an;
        if ((an = left()) != null && distance > Block.linkGap) {
            links.add(an);
            if ((an = an.left()) != null && distance > Block.linkGap + Block.blockWidth) {
                links.add(an);
                if ((an = an.left()) != null && distance > Block.linkGap + 2 * Block.blockWidth) {
                    links.add(an);
                }
            }
        }
    }
}
