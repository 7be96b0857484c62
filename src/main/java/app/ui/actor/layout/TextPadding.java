/*
 * A column layout built on VerticalGroup that keeps wrapped labels at their own width instead of
 * letting them collapse.
 */
package app.ui.actor.layout;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;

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
        this.align = align;
    }

    private final int align;
    /**
     * The width recorded for each wrapped label the first time layout sees it; entries are never
     * updated or removed.
     */
    private final ObjectFloatMap<Actor> wrapWidths = new ObjectFloatMap<>();

    /** VerticalGroup gives a wrapped label its preferred width, 0: it keeps the width it wraps at. */
    @Override
    public void layout() {
        for (Actor child : getChildren()) {
            if (child instanceof Label && ((Label) child).getWrap() && !wrapWidths.containsKey(child)) {
                // Taken before super.layout shrinks the label; a label that is still 0 wide here
                // stays recorded as 0 and is left to the group.
                wrapWidths.put(child, child.getWidth());
            }
        }
        super.layout();
        for (Actor child : getChildren()) {
            float width = wrapWidths.get(child, 0);
            if (width > 0) {
                // The group placed the label as if it were 0 wide, at the column's anchor: centre
                // shifts it left by width/2, right by the full width. Example: centre 100 and
                // width 200 give x 0.
                float x = (align & Align.left) != 0 ? child.getX()
                        : child.getX() - ((align & Align.right) != 0 ? width : width / 2);
                child.setBounds(x, child.getY(), width, child.getHeight());
            }
        }
    }
}
