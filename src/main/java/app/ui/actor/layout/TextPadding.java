package app.ui.actor.layout;

import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;

/**
 * A vertical stack: children top to bottom in the order added, with space between them, aligned
 * in the column by align (an Align constant). pack() sizes it to the children.
 */
public class TextPadding extends VerticalGroup {

    public TextPadding(float space) {
        this(space, Align.center);
    }

    public TextPadding(float space, int align) {
        space(space);
        columnAlign(align);
    }

    public void setSpace(float space) {
        space(space);
    }
}
