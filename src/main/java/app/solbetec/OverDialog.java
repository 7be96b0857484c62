/*
 * Shows the end-of-game panel over SolbetecScene: a dimmed backdrop, a framed box with a title,
 * the current question's textA split by Splitter into one card per piece, and two buttons. The
 * close icon and the home button share one listener, so either one plays the click sound, removes
 * this dialog and replaces the director's scene with MainScreen.
 */
package app.solbetec;

import app.calvera.ui.MainScreen;
import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.UiBuilder.UiFactory;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.layout.Panel;
import app.util.text.Splitter;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class OverDialog extends BaseScene {
	public OverDialog(SolbetecScene scene) {
		this.owner = scene;
	}

	SolbetecScene owner;

	@Override
	public void build() {
		UiFactory.blackScreen().addTo(this).fillParent();
		UiFactory.frame("res/cy_com/get_bg.png").addTo(this).center();

		// content
		Group content = UiFactory.lastGroup();
		UiFactory.image("res/cy_solbetec/t_over.png").addTo(content)//
				.alignTop().offset(0, -14);

		// A single listener instance serves both the close icon and the home button below, so any
		// change here changes both ways out of the dialog.
		final ActorClickListener click = new ActorClickListener() {

			@Override
			public void onClick(Actor actor) {
				Sounds.playClick();
				OverDialog.this.remove();
				OverDialog.this.director.replace(new MainScreen());
			}
		};

		UiFactory.image("res/cy_com/libao_close.png").addTo(content).alignTopRight().offset(-9, -41);
		UiFactory.clickable().onClick(click);

		// phrase
		Panel panel = new Panel(20);
		String[] sentence = Splitter.split(owner.currentQuestion.textA);
		for (String s : sentence) {
			UiFactory.cardImage("res/cy_solbetec/kuang121.png").addTo(panel).setScale(0.8f);
			Group cell = UiFactory.lastGroup();
			UiFactory.label(s, "res/font/fzltzch.ttf", 70).tint(SolbetecScene.textColor).addTo(cell).center();
		}
		UiFactory.wrap(panel).pack().addTo(content).center().offset(0, 10);

		UiFactory.image("res/cy_com/success_btn_home.png").addTo(content)//
				.pinBottom().offset(0, 60);
		UiFactory.clickable().onClick(click);

		// move action
		Action action = Actions.moveBy(0, 50, 0.1f);
		// The box is first placed 50 below its laid-out spot, and the moveBy of +50 over 0.1 s
		// brings it back there, giving a short slide-up when the dialog opens.
		UiFactory.wrap(content).offset(0, -50).runAction(action);

	}

}
