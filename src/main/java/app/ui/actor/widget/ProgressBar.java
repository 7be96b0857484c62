/*
 * Shows a fill bar by cropping one skin image. setProgress stores a clamped fraction, and draw
 * cuts that share of the texture's pixel width into a reused region and stretches it over the same
 * share of the actor's width.
 */
package app.ui.actor.widget;

import app.ui.UiBuilder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Draws the left part of an image, progress (0..1) of its width.
 */
public class ProgressBar extends Actor {

    private final TextureRegion region;
    private final TextureRegion part = new TextureRegion();
    private float progress;

    public ProgressBar(String imagePath) {
        region = ((TextureRegionDrawable) UiBuilder.skin.loadDrawable(imagePath)).getRegion();
        setSize(region.getRegionWidth(), region.getRegionHeight());
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped, e.g. 1.4 draws the full image and -0.2 draws nothing.
        this.progress = MathUtils.clamp(progress, 0, 1);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The pixel width is rounded, so with a 200 px image a progress of 0.002 gives 0 and
        // nothing is drawn.
        int w = Math.round(region.getRegionWidth() * progress);
        if (w == 0) {
            return;
        }
        part.setRegion(region, 0, 0, w, region.getRegionHeight());
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        batch.draw(part, getX(), getY(), getOriginX(), getOriginY(), getWidth() * progress, getHeight(),
                getScaleX(), getScaleY(), getRotation());
    }
}
