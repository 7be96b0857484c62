package app.ui.actor.layout;

public class Row extends Panel {

    public Row(float spacing) {
        super(spacing);
    }

    public Row(float spacing, int align) {
        super(spacing, align);
    }

    public void setSpacing(float spacing) {
        setGap(spacing);
    }
}
