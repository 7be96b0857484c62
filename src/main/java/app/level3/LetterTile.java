/*
 * A tappable character tile: it shows one character over a tile image, is clickable with a centred
 * origin, and is linked to a slot while it is placed.
 */
package app.level3;

import app.ui.UiBuilder;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * One character tile. setTransform lets the press effect scale it around its centred origin.
 */
class LetterTile extends Group {
	final String letter;
	LetterSlot slot;
	
	public LetterTile(String ch) {
		setTransform(true);
		UiBuilder.ui.image("res/cy_xhy/input.png").addTo(this).copySizeTo(this);
		UiBuilder.ui.wrap(this).centerOrigin().clickable();
		UiBuilder.ui.label(ch, "res/font/fzltzch.ttf", 48).addTo(this).center();
		
		letter = ch;
	}

}
