/*
 * One square of the puzzle grid, showing a character over a background image whose texture marks
 * its state: normal, highlighted or solved.
 */
package app.fenronor;

import static app.ui.UiBuilder.skin;
import static app.ui.UiBuilder.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

class GridCell extends Group {

	static Color solvedColor = Color.valueOf("587688");
	static Color normalColor = Color.valueOf("303132");

	// 字
	String text;

	Image background;
	Label label;
	// 所在行列
	int row, col;

	/**
	 * With small set, the background is scaled to 85 percent; the cell then takes its size from
	 * that image and puts its origin at its centre.
	 */
	public GridCell(String text, boolean small) {
		this.text = text;
		if (small) {
			ui.image("res/cy_fenronor/grid2.png").addTo(this).scaleSize(.85f);
		} else {
			ui.image("res/cy_fenronor/grid2.png").addTo(this);
		}
		background = ui.lastImage();
		ui.wrap(this).sizeFrom(background).originCenter();
		ui.label(text, "res/font/fzltzch.ttf", 32).color(normalColor).addTo(this)
				.center();
		label = ui.lastLabel();
	}

	void markSolved() {
		background.setDrawable(skin.loadDrawable("res/cy_fenronor/grid1.png"));
		label.setColor(solvedColor);
		// Removes every listener, so a solved cell no longer handles input. reset() does not add
		// them back.
		clearListeners();
	}

	/**
	 * Changes only the texture; reset() restores both the texture and the text colour.
	 */
	void highlight() {
		background.setDrawable(skin.loadDrawable("res/cy_fenronor/grid3.png"));
	}

	void reset() {
		background.setDrawable(skin.loadDrawable("res/cy_fenronor/grid2.png"));
		label.setColor(normalColor);
	}

	/**
	 * Exchanges only the stored row and column. The text, the label and the actors' on-screen
	 * positions are not changed here.
	 */
	void swapWith(GridCell to) {
		int tx, ty;
		tx = col;
		ty = row;
		col = to.col;
		row = to.row;
		to.col = tx;
		to.row = ty;
	}
}
