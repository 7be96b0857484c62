/*
 * Offers a second chance after a wrong or timed-out answer in SolbetecScene. It shows the same
 * boxed card row of the current question's textA as the game-over panel, a close icon that leaves
 * for MainScreen and a resume button. Resume plays a rewarded ad, and the dialog is removed only
 * in the ad's callback. That callback then calls owner.resumeAfterRetry, which counts the question
 * as solved and loads the next one.
 */
package app.solbetec;

import app.calvera.ui.MainScreen;
import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.UiBuilder.UiFactory;
import app.ui.actor.layout.Panel;
import app.util.text.Splitter;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class RetryDialog extends BaseScene {
	public RetryDialog(SolbetecScene scene) {
		this.owner = scene;
	}

	SolbetecScene owner;

	@Override
	public void build() {
		UiFactory.blackScreen().addTo(this).fillParent();
		UiFactory.frame("res/cy_com/get_bg.png").addTo(this).center();

		// content
		Group content = UiFactory.lastGroup();

		UiFactory.image("res/cy_solbetec/t_right.png").addTo(content)//
				.alignTop().offset(0, -14);

		UiFactory.image("res/cy_com/libao_close.png").addTo(content).alignTopRight().offset(-9, -41);
		UiFactory.clickable().onTap(() -> onCloseClicked());

		// phrase
		Panel panel = new Panel(20);
		String[] sentence = Splitter.split(owner.currentQuestion.textA);
		for (String s : sentence) {
			UiFactory.cardImage("res/cy_solbetec/kuang121.png").addTo(panel).setScale(0.8f);
			Group cell = UiFactory.lastGroup();
			UiFactory.label(s, "res/font/fzltzch.ttf", 70).tint(SolbetecScene.textColor).addTo(cell).center();
		}
		UiFactory.wrap(panel).pack().addTo(content).center().offset(0, 10);

		// bottom buttons
		{
			UiFactory.image("res/cy_solbetec/btn_resume.png").addTo(content).pinBottom().offset(0, 60);
			// Inside this anonymous Runnable, this::closeAndResume names the Runnable's own
			// method, while remove() and owner resolve to the enclosing dialog.
			UiFactory.clickable().onTap(new Runnable() {

				@Override
				public void run() {
					session.platform.ads.showRewarded(this::closeAndResume);
				}

				void closeAndResume() {
					remove();
					owner.resumeAfterRetry();
				}
			});
		}

		// move action
		Action action = Actions.moveBy(0, 50, 0.1f);
		UiFactory.wrap(content).offset(0, -50).runAction(action);

	}

	private void onCloseClicked() {
		Sounds.playClick();
		remove();
		director.replace(new MainScreen());
	}

}
