/*
 * A clickable tile showing one fixed choice text; owner is set when an IdiomCell takes the tile
 * through fill.
 */
package app.idiom;

import app.ui.UiBuilder.UiFactory;

import com.badlogic.gdx.scenes.scene2d.Group;

// 选择框
class InputBox extends Group {
    IdiomCell owner;
    final String text;

    public InputBox(String txt) {
        setTransform(true);

        UiFactory.image("res/cy_xhy/input.png").addTo(this).sizeTo(this);
        UiFactory.select(this).originCenter().clickable();

        UiFactory.label(txt,"res/font/fzltzch.ttf", 48).addTo(this).center();
        text = txt;
    }
}
