/*
 * An answer cell for the quiz screen that either takes its character from an InputBox, hiding the
 * box and linking it back through owner, or is fixed for good by markCorrect. isFilled treats
 * either case as filled, and next links the cells into a sequence.
 */
package app.idiom;

import app.ui.UiBuilder.UiFactory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * 答案框
 */
class IdiomCell extends Group {
    static Color errorColor = Color.valueOf("991402");

    String text = "";
    InputBox input;
    boolean filled = false;

    QuizScreen scene;
    IdiomCell next;
    Image image;
    Label label;

    public IdiomCell (QuizScreen scene) {
        this.scene = scene;
        setTransform(true);
        UiFactory.image("res/cy_xhy/fk1.png").addTo(this);

        image = UiFactory.lastImage();
        UiFactory.select(this).sizeFrom(image).originCenter();

        UiFactory.label("好", "res/font/fzltzch.ttf", 56).addTo(this).color(errorColor).center();
        label = UiFactory.lastLabel();
        label.setText("");
    }

    void fill (InputBox input) {
        this.input = input;
        text = input.text;
        label.setText(text);

        input.setVisible(false);
        input.owner = this;
    }

    /**
     * Does nothing when no box is linked, so a cell whose text came only from markCorrect keeps
     * it.
     */
    void clearInput() {
        if(input != null) {
            text = "";
            label.setText("");

            input.setVisible(true);
            input = null;
        }
    }

    boolean isFilled() {
        return input != null || filled ;
    }

    void markCorrect(String txt) {
        text = txt;
        label.setText(text);
        filled = true;
        // Removing the listeners stops further taps on a cell once it is marked correct.
        clearListeners();
        UiFactory.image("res/cy_xhy/icon_dui.png").addTo(this).topRight().offset(10,-8);
    }

    void showError() {
        UiFactory.image("res/cy_xhy/fk2.png").addTo(this).zIndex(1);

        Action blink = Actions.sequence(
                Actions.delay(0.1f), 
                Actions.hide(), 
                Actions.delay(0.1f), 
                Actions.show()); 

        Action action = Actions.sequence( 
                Actions.repeat(2, blink),
                Actions.delay(0.1f),
                Actions.removeActor());

        // Runs on the error frame just added: two 0.2 s blinks and a 0.1 s pause, so the frame is
        // removed about 0.5 s later.
        UiFactory.act(action);
    }
}
