/*
 * A group whose background image is painted first, with its children drawn on top.
 */
package app.ui.actor.group;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * A group that draws an image as its background, stretched to its size. The image is not a
 * child, so clearChildren() keeps it.
 */
public class BackgroundGroup extends PackableGroup {

    private final Image background;

    public BackgroundGroup(Image background) {
        this.background = background;
        // The group starts at the image's size; a later setSize stretches the drawing, because
        // draw uses the group's own size.
        setSize(background.getWidth(), background.getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (isTransform()) {
            applyTransform(batch, computeTransform());
        }
        // With transform on, the batch is already in local space, so the origin is 0,0; otherwise
        // the group's position is added.
        float x = isTransform() ? 0 : getX();
        float y = isTransform() ? 0 : getY();
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        background.getDrawable().draw(batch, x, y, getWidth(), getHeight());
        drawChildren(batch, parentAlpha);
        if (isTransform()) {
            resetTransform(batch);
        }
    }
}
