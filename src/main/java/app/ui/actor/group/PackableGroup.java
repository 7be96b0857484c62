/*
 * Sizing and clipping for plain groups. fitToChildren is static so it can size any Group, not only
 * this one, and clipping is off by default.
 */
package app.ui.actor.group;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A plain Group that can size itself to its children and can clip its children to its bounds.
 */
public class PackableGroup extends Group {

    private boolean clip;

    /** Size = the extent of the children, measured from 0,0. */
    public void pack() {
        fitToChildren(this);
    }

    public static void fitToChildren(Group group) {
        // Example: a child at x 10 with width 30 and one at y 20 with height 50 give 40 by 70; an
        // empty group becomes 0 by 0, and the size is never negative.
        float w = 0, h = 0;
        for (Actor child : group.getChildren()) {
            w = Math.max(w, child.getX() + child.getWidth());
            h = Math.max(h, child.getY() + child.getHeight());
        }
        group.setSize(w, h);
    }

    public void setClip(boolean clip) {
        this.clip = clip;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!clip) {
            super.draw(batch, parentAlpha);
            return;
        }
        if (isTransform()) {
            applyTransform(batch, computeTransform());
        }
        float x = isTransform() ? 0 : getX();
        float y = isTransform() ? 0 : getY();
        // Flushing first keeps sprites already batched from being cut by the scissor, and the
        // second flush draws the children before clipEnd removes it. clipBegin returns false for
        // an empty area, and then nothing is drawn.
        batch.flush();
        if (clipBegin(x, y, getWidth(), getHeight())) {
            drawChildren(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }
        if (isTransform()) {
            resetTransform(batch);
        }
    }
}
