/*
 * A clickable letter tile for the endless mode whose text field and label are kept equal by
 * setGridText; EndlessCell.fill copies that text when the tile is chosen.
 */
package app.endless;

import app.ui.UiBuilder.UiFactory;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

class EndlessGrid extends Group {
    
    /**
     * Null until setGridText is called.
     */
    String text;
    IdiomGameScreen scene;
    final Label label;

    public EndlessGrid (IdiomGameScreen scene) {
        this.scene = scene;
        setTransform(true);

        UiFactory.image("res/cy_wujin/grid90b.png").addTo(this).sizeTo(this);
        UiFactory.select(this).originCenter().clickable();

        UiFactory.label("","res/font/fzltzch.ttf", 48).addTo(this).center();
        label = UiFactory.lastLabel();
    }

    public void setGridText (String s) {
        this.text = s;
        label.setText(s);
    }
}
