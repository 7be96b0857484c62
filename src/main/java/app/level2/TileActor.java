/*
 * Builds a character tile from a base image, an optional 0.8 scale and a centred label, and shows
 * a mark image over it while picked.
 */
package app.level2;

import app.ui.UiBuilder;
import app.ui.actor.ActorHelper;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

// 单个字块，点中时显示标记
class TileActor extends Group {

	String character;

	Image baseImage;

	Label label;

	// 点中时显示做标记的底
	Image markImage;

	public TileActor(String character, boolean smallStyle) {
		setTransform(true);

		this.character = character;
		UiBuilder.builder.image("res/cy_xxx/tian1.png").addTo(this);

		baseImage = UiBuilder.builder.getImage();
		if (smallStyle) {
			UiBuilder.builder.scaleSize(0.8f);
		}
		UiBuilder.builder.wrap(this).sameSize(baseImage).originCenter();

		UiBuilder.builder.label(character, "res/font/fzltzch.ttf", 50).color(darkRed).addTo(this).center();
		label = UiBuilder.builder.getLabel();
	}

	static Color darkRed = Color.valueOf("991402");

	void showMark() {
		if (markImage == null) {
			// The mark image is created once and sized to the tile. Later calls re-add the same
			// image, and hideMark only detaches it.
			UiBuilder.builder.image("res/cy_xxx/tian2.png").addTo(this).sameSize(this);
			markImage = UiBuilder.builder.getImage();
		}
		addActor(markImage);
	}

	boolean hasMark() {
		return markImage != null && markImage.hasParent();
	}

	void hideMark() {
		if (markImage != null) {
			markImage.remove();
		}
	}

	void reset() {
		hideMark();
		ActorHelper.disableTouch(this);

		// After reset the tile no longer takes touch and its character is gone.
		label.remove();
	}

}
