package app.fenronor;

import static app.ui.UiBuilder.screenWidth;
import static app.ui.UiBuilder.ui;

import app.calvera.ui.MainScreen;
import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.actor.ActorHelper;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class FailDialog extends BaseScene {

	@Override
	public void build() {

		ui.sprite("res/cy_fenronor/fail_bg.png").addTo(this).center().offset(0, -30);

		Group group = ui.lastGroup();
		ui.image("res/cy_fenronor/fail_exit.png").addTo(group).clickable()
				.at(98, 65);
		ui.onClick(this::exitLevel);

		ui.image("res/cy_fenronor/fail_resume.png").addTo(group).clickable()
				.at(360, 67);
		ui.onClick(this::resumeGame);

		// The buttons start one screen width to the left. After half a second they slide back by the
		// same amount, overshooting slightly with swingOut.
		Action action = Actions.delay(.5f,
				Actions.moveBy(screenWidth, 0, .5f, Interpolation.swingOut));
		ui.wrap(group).offset(-screenWidth, 0).animate(action);
	}

	private void exitLevel() {
		Sounds.playClick();
		navigator.replace(new MainScreen());
	}

	private void resumeGame() {
		Sounds.playClick();
		// Returns to the previous scene instead of opening a new one.
		navigator.back();
		// the lose check made the game untouchable while this dialog is open
		ActorHelper.enableTouch(navigator.current);
	}

}
