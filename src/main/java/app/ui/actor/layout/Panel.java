/*
 * Configuration for a HorizontalGroup: the constructors and setGap only set spacing and row
 * alignment, and the one-argument form centres the row.
 */
package app.ui.actor.layout;

import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;

/**
 * A row: children left to right with a gap between them, aligned in the row by align
 * (an Align constant, e.g. Align.top). pack() sizes it to the children.
 */
public class Panel extends HorizontalGroup {

    public Panel(float gap) {
        this(gap, com.badlogic.gdx.utils.Align.center);
    }

    public Panel(float gap, int align) {
        space(gap);
        rowAlign(align);
    }

    public void setGap(float gap) {
        space(gap);
    }
}
