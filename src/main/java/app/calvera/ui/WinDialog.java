package app.calvera.ui;

/**
 * The level game's win dialog: the same level-complete screen as CySuccessScene (coins, level
 * banner, the level's idioms, home and next through the GameListener).
 */
public class WinDialog extends CySuccessScene {

	public WinDialog(GameListener scene) {
		super(scene);
	}
}
