/*
 * Collects picked character tiles into an answer string shown on a banner. When four are picked,
 * it compares the answer with the name of the screen's current item. A match resets the tiles,
 * swaps in a success image and tells the screen to advance. A miss adds a wrong mark and icon,
 * blocks touch on the screen for 0.5 s and then clears the picks; the mark stays until the next
 * pick or reset.
 */
package app.level2;

import app.game.Sounds;
import app.ui.UiBuilder;
import app.ui.actor.ActorHelper;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.LinkedList;

class ResultBanner extends ScaledGroup {

	String answer = "";

	LinkedList<TileActor> picked = new LinkedList<>();

	PuzzleScreen board;

	Image bannerImage;

	Label resultLabel;

	private Actor wrongMark;

	private Actor wrongIcon;

	static Color warnColor = Color.valueOf("df8608");

	static Color okColor = Color.valueOf("6fb81a");

	static Color failColor = Color.valueOf("ea0a1c");

	public ResultBanner(boolean smallStyle, PuzzleScreen board) {
		this.board = board;

		bannerImage = UiBuilder.builder.image("res/cy_xxx/banner1.png").getImage();
		// The group takes the banner image's size before setScale, because ScaledGroup's setScale
		// multiplies the current size.
		ActorHelper.matchSize(this, bannerImage);
		if (smallStyle) {
			setScale(0.8f);
		}
		UiBuilder.builder.wrap(bannerImage).addTo(this).center();

		UiBuilder.builder.label("恭喜发财", "res/font/fzltzch.ttf", 40).addTo(this).color(warnColor).center();

		// The label created with placeholder text is kept as resultLabel and emptied; it shows the
		// answer as picks change.
		resultLabel = UiBuilder.builder.getLabel();
		resultLabel.setAlignment(Align.left);
		resultLabel.setText("");
	}

	void pick(TileActor tile) {
		if (wrongMark != null) {
			wrongMark.remove();
			wrongIcon.remove();
			resultLabel.setColor(warnColor);
			wrongMark = null;
			wrongIcon = null;
		}

		tile.showMark();
		picked.add(tile);
		answer = answer + tile.character;
		resultLabel.setText(answer);

		// check for result
		if (picked.size() == 4) {
			check(answer);
		}
	}

	void unpick(TileActor tile) {
		// Tiles are popped from the end down to and including the given one, so unpicking B from
		// [A, B, C] leaves [A]. A tile not in the list empties it.
		while (!picked.isEmpty()) {
			TileActor c = picked.pollLast();
			c.hideMark();

			if (c == tile) {
				break;
			}
		}

		answer = "";
		for (TileActor c : picked) {
			answer = answer + c.character;
		}

		resultLabel.setText(answer);
	}

	void check(String result) {
		if (board.currentItem.name.equals(result)) {

			showSuccess();

		} else {
			showFailure();

		}
	}

	void showSuccess() {

		Sounds.playRight();

		for (TileActor c : picked) {
			c.reset();
		}

		bannerImage.setDrawable(UiBuilder.skin.loadDrawable("res/cy_xxx/banner2.png"));

		UiBuilder.builder.image("res/cy_xxx/icon_dui.png").addTo(this).alignLeft().offset(9,-10);

		resultLabel.setColor(okColor);

		board.advanceBanner();
	}

	void showFailure() {

		Sounds.playError();

		UiBuilder.builder.image("res/cy_xxx/banner3.png").addTo(this).center().anchor(Align.center);
		wrongMark = UiBuilder.builder.getActor();

		UiBuilder.builder.image("res/cy_xxx/icon_cuo.png").addTo(this).alignLeft().offset(9,-10);
		wrongIcon = UiBuilder.builder.getActor();

		resultLabel.setColor(failColor);

		// answer is cleared at once, while picked is cleared only after the delay.
		answer = "";

		// get result, reset and show retry
		ActorHelper.disableTouch(board);

		Action action = Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				ActorHelper.enableTouch(board);
				for (TileActor c : picked) {
					c.hideMark();
				}

				picked.clear();
			}
		}));
		wrongMark.addAction(action);
	}

	void reset() {

		if (wrongMark != null) {
			wrongMark.remove();
			wrongIcon.remove();
			resultLabel.setColor(warnColor);
			wrongMark = null;
			wrongIcon = null;
		}

		for (TileActor c : picked) {
			c.hideMark();
		}
		picked.clear();

		resultLabel.setText("");
		answer = "";
	}

}
