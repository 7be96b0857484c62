/*
 * Only the constructor differs from PackableGroup: it turns on scissor clipping.
 */
package app.ui.actor.widget;

import app.ui.actor.group.PackableGroup;

/**
 * A group that draws its children only inside its own bounds.
 */
public class TitleBox extends PackableGroup {

    public TitleBox() {
        setClip(true);
    }
}
