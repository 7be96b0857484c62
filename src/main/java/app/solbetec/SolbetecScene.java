/*
 * Runs the fill-in-the-character quiz. It works through a queue from
 * SolbetecLevel.loadRandom(totalCount), with a five-second countdown and two answer tiles per
 * question. build lays out the header, the board and a start overlay and leaves paused set;
 * tapping the overlay clears paused, and each onResume calls nextQuestion. A tile tap goes to
 * onChoiceClicked, which fills the blanks, then either advances after 1 s, calls onWin when the
 * queue is empty, or calls onWrong, which opens RetryDialog or OverDialog. Both dialogs read
 * currentQuestion, and RetryDialog calls back into resumeAfterRetry.
 */
package app.solbetec;

import app.calvera.ui.MainScreen;
import app.dialog.ConfirmDialog;
import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.UiBuilder;
import app.ui.UiBuilder.UiFactory;
import app.ui.actor.ActorHelper;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.layout.Panel;
import app.ui.actor.widget.ProgressBar;
import app.ui.screen.ClickableItem;
import app.ui.screen.ScreenRouter;

import com.badlogic.gdx.C;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.LinkedList;

public class SolbetecScene extends BaseScene implements ClickableItem, ScreenRouter {

	static Color textColor = Color.valueOf("991402");

	@Override
	public void addDebugActions() {
		// debug items
		director.addDebugAction("加入一个拉伸图片", () -> {
			showStretchPicture();
		});
		// Debug stepper: each run adds 0.1 to the bar's fill, and once the value passes 1.1 it
		// wraps back to 0.
		director.addDebugAction("增加进度", new Runnable() {
			float progress = 0;

			@Override
			public void run() {
				progress += 0.1f;
				if (progress > 1.1f) progress = 0;
				progressBar.setProgress(progress);
			}
		});
		director.addDebugAction("测试所有词典", () -> {
			SolbetecLevel.checkAll();
		});
		director.addDebugAction("显示错误", () -> {
			showErrorDialog();
		});
		director.addDebugAction("显示成功", () -> {
			showRewardDialog();
		});

	}

	private void showStretchPicture() {
		UiFactory.stretchImage("res/cy_solbetec/probar1.png")//
				.addTo(this).setWidth(300).center();
	}

	private void showErrorDialog() {
		director.push(new RetryDialog(this));
	}

	private void showRewardDialog() {
		director.push(new RewardScene());
	}

	LinkedList<SolbetecLevel> questions;
	SolbetecLevel currentQuestion;

	static int totalCount = 10;

	Label timerLabel;
	Label progressLabel;
	ProgressBar progressBar;
	Group leftRole, rightRole, topGroup;
	Group answerGroup1, answerGroup2, wordGroup;
	Label goldLabel;
	int timeLeft = 5;
	int correctCount = 0;
	/**
	 * Holds the cells of the current word whose character is blank; positions that are not blank
	 * stay null. nextQuestion rebuilds it for each question.
	 */
	Group[] blankSlots = new Group[4];

	ActorClickListener tileListener = new ActorClickListener(1000) {
		@Override
		public void onClick(Actor actor) {
			onChoiceClicked((Group) actor);
		}
	};

	@Override
	public void build() {
		// background
		UiFactory.image("res/cy_solbetec/cypg_bg.jpg").addTo(this).fillParent();

		// prepare data
		questions = new LinkedList<>(SolbetecLevel.loadRandom(totalCount));

		// 添加内容
		buildHeader();

		buildBoard();

		refresh();

		showStartScene();

		// Set only after the start overlay is built, so the countdown does not run until the
		// player taps the overlay.
		paused = true;
		session.platform.analytics.event("cydc");
	}

	void buildBoard() {
		UiFactory.frame("res/cy_solbetec/cyxpg_panel.png").addTo(this).center().offset(0, 70);

		// top area
		topGroup = UiFactory.lastGroup();

		UiFactory.image("res/cy_solbetec/t_timetip.png").addTo(topGroup).centerX().alignTop(63);
		// timer label
		UiFactory.label(timeLeft + "", "res/font/fzltzch.ttf", 40).addTo(topGroup).tintHex("f5420c").placeAt(428, 83);
		timerLabel = UiFactory.lastLabel();

		// progress bar
		{
			UiFactory.frame("res/cy_solbetec/probar1.png").addTo(this).centerX().setYRatio(0.75f);

			Group proBox = UiFactory.lastGroup();
			progressBar = new ProgressBar("res/cy_solbetec/probar2.png");
			UiFactory.wrap(progressBar).addTo(proBox).center();

			UiFactory.label(correctCount + "/" + totalCount, "res/font/fzltzch.ttf", 30)//
					.addTo(proBox).center();
			progressLabel = UiFactory.lastLabel();

			UiFactory.image("res/cy_solbetec/success_tip.png").addTo(proBox).centerX().alignTop(80);
		}

		UiFactory.spacer().addTo(this).anchor(UiBuilder.ANCHOR_CENTER, 320).addTo(this);

		// role group
		{

			Group box = UiFactory.lastGroup();
			UiFactory.image("res/cy_solbetec/cyxpg_bg2.png").setWidth(UiBuilder.screenWidth).addTo(box).centerX();

			UiFactory.frame("res/cy_solbetec/cyxpg_role1.png").addTo(box).//
					bottom().at(19, 8);

			leftRole = UiFactory.lastGroup();

			UiFactory.frame("res/cy_solbetec/cyxpg_role2.png").addTo(box).//
					bottom().at(499, 10);

			rightRole = UiFactory.lastGroup();

		}
	}

	private void nextQuestion() {
		// When the queue is empty this returns at once, so touch stays as the last handler left it
		// and the old tiles remain.
		currentQuestion = questions.pollFirst();
		if (currentQuestion == null) { // no more question
			return;
		}
		// Undoes the disableTouch from onChoiceClicked or onWrong so the new tiles can be tapped.
		ActorHelper.enableTouch(this);

		if (wordGroup != null) {
			wordGroup.remove();
		}
		if (answerGroup1 != null) {
			answerGroup1.remove();
			answerGroup2.remove();
		}

		// build word panel
		{
			Panel panel = new Panel(30);
			blankSlots = new Group[4]; // the cells of the last question are gone
			SolbetecLevel q = currentQuestion;
			for (int i = 0; i < 4; i++) {
				UiFactory.frame("res/cy_solbetec/kuang121.png").addTo(panel);
				Group cell = UiFactory.lastGroup();
				String common = q.common[i];
				// A null common entry marks the blank. It gets the tip image and is kept in
				// blankSlots for onChoiceClicked to fill.
				if (common == null) {
					UiFactory.image("res/cy_solbetec/tip125.png").addTo(cell).center();
					blankSlots[i] = cell;
				} else {
					UiFactory.label(common, "res/font/fzltzch.ttf", 70).tint(textColor).addTo(cell).center();
				}
			}
			UiFactory.wrap(panel).pack().addTo(topGroup).center().offset(0, 20);
			wordGroup = panel;
		}

		String text1, text2;
		// The correct answer, diffA, lands on the left or right tile at random. Each tile's user
		// object carries its text so the click handler can compare it.
		if (MathUtils.randomBoolean()) {
			text1 = currentQuestion.diffA;
			text2 = currentQuestion.diffB;
		} else {
			text1 = currentQuestion.diffB;
			text2 = currentQuestion.diffA;
		}

		UiFactory.frame("res/cy_solbetec/hua1.png").addTo(leftRole).at(116, 245).setOrigin(77, 31).clickable()//
				.onClick(tileListener).userObject(text1);
		answerGroup1 = UiFactory.lastGroup();

		UiFactory.frame("res/cy_solbetec/hua2.png").addTo(rightRole).at(-89, 240).setOrigin(105, 31).clickable()//
				.onClick(tileListener).userObject(text2);
		answerGroup2 = UiFactory.lastGroup();

		UiFactory.label(text1, "res/font/fzltzch.ttf", 70).tint(textColor).addTo(answerGroup1).placeAt(93, 131);
		UiFactory.label(text2, "res/font/fzltzch.ttf", 70).tint(textColor).addTo(answerGroup2).placeAt(90, 131);

		UiFactory.wrap(answerGroup1).scaleIn(0.2f).startAnimation();
		Action action1 = Actions.scaleTo(1, 1, 0.3f);
		UiFactory.runAction(action1);

		UiFactory.wrap(answerGroup2).scaleIn(0.2f).startAnimation();
		Action action2 = Actions.scaleTo(1, 1, 0.3f);
		UiFactory.runAction(action2);

		startTimer();
	}

	void onChoiceClicked(Group tile) {
		// The timer is stopped and touch disabled first, so neither a later tick nor a second tap
		// can also settle this question.
		timerLabel.clearActions();
		ActorHelper.disableTouch(this);
		// If the countdown already reached 0, tickTimer has already run onWrong, so this tap is
		// ignored.
		if (timeLeft == 0) { // 超时
			return;
		}

		String value = (String) tile.getUserObject();
		// 生成词语
		for (Group cell : blankSlots) {
			// The chosen text is written into every blank, so the player sees the whole word they
			// picked, whether it is right or wrong.
			if (cell != null) {
				UiFactory.label(value, "res/font/fzltzch.ttf", 70).tint(textColor).addTo(cell).center();
			}
		}

		boolean correct = value.equals(currentQuestion.diffA);
		if (correct) {
			UiFactory.image("res/cy_solbetec/dui.png");
			Sounds.playFile("click_zi.mp3");
		} else {
			UiFactory.image("res/cy_solbetec/cuo.png");
			Sounds.playFile("wrong.mp3");
		}
		UiFactory.addTo(tile).center().offset(0, 25);
		if (correct) {
			correctCount++;
			progressLabel.setText(correctCount + "/" + totalCount);
			// Example: the third right answer with totalCount 10 sets the bar to 3 / 10 = 0.3; the
			// float cast keeps integer division from giving 0.
			progressBar.setProgress((float) correctCount / totalCount);
			// The current question was already polled, so an empty queue here means it was the
			// last one.
			if (questions.isEmpty()) { // 全部完成
				timerLabel.clearActions();
				onWin();
			} else {
				Action action = Actions.delay(1, Actions.run(() -> nextQuestion()));
				addAction(action);
			}
		} else {
			onWrong();
		}

	}

	void onWin() {
		UiBuilder.toast.show("显示胜利");
		timerLabel.clearActions();
		ActorHelper.disableTouch(this);
		Action action = Actions.delay(1, Actions.run(() -> openRewardAfterWin()));
		addAction(action);
	}

	private void openRewardAfterWin() {
		director.push(new RewardScene());
	}

	/**
	 * Counts misses over the whole run; reaching 3 ends the game in onWrong.
	 */
	private int wrongCount = 0;

	void onWrong() {
		wrongCount += 1;
		UiBuilder.toast.show("显示失败");

		timerLabel.clearActions();
		ActorHelper.disableTouch(this);

		// 做一下动画
		for (Group cell : blankSlots) {
			if (cell != null) {
				// Each blank's first child is the tip image added in nextQuestion. It is swapped
				// for the error frame, which blinks twice: hidden for 0.1 s, then shown for 0.1 s.
				cell.getChild(0).remove();
				UiFactory.image("res/cy_solbetec/kuang_error.png").addTo(cell).noTouch();
				// blink the slot
				Action action = Actions.sequence(//
						Actions.delay(0.1f), Actions.hide(), Actions.delay(0.1f), Actions.show());
				action = Actions.repeat(2, action);
				UiFactory.runAction(action);
			}
		}

		Action action;
		// The game ends here, with an interstitial and then OverDialog, when no question is left
		// or on the third miss. Otherwise RetryDialog appears after 0.8 s.
		if (questions.isEmpty() || wrongCount == 3 || C.review) {
			session.platform.showInterstitial();
			action = Actions.delay(0.8f, Actions.run(() -> showGameOverDialog()));
		} else {
			action = Actions.delay(0.8f, Actions.run(() -> showRetryDialog()));
		}
		addAction(action);
	}

	private void showGameOverDialog() {
		director.push(new OverDialog(this));
	}

	private void showRetryDialog() {
		director.push(new RetryDialog(this));
	}

	void resumeAfterRetry() {
		// A retry bought through the rewarded ad counts the missed question as correct before
		// moving on, so the label and bar advance as they do for a right answer.
		correctCount++;
		progressLabel.setText(correctCount + "/" + totalCount);
		progressBar.setProgress((float) correctCount / totalCount);
		nextQuestion();
	}

	private void buildHeader() {
		// 返回键
		UiFactory.image("res/cy_com/btn_home.png")//
				.addTo(this).alignTopRight().offset(-20, -20)//
				.clickable();
		UiFactory.onTap(() -> showExitConfirm());

		// gold
		UiFactory.frame("res/cy_com/gold_group.png").addTo(this).alignTopLeft().offset(20, -35);
		Group coinBox = UiFactory.lastGroup();
		UiFactory.label("0", "res/font/fzltzch.ttf", 32).tintHex("a03025").addTo(coinBox).center().offset(20, 0);
		goldLabel = UiFactory.lastLabel();
	}

	private void showExitConfirm() {
		Sounds.playClick();
		ConfirmDialog window = new ConfirmDialog("退出确认", "此时退出将会丢失进度，且没有任何奖励。", //
				() -> exitGame(), () -> cancelExit());
		director.push(window);
		// Pausing only stops tickTimer from counting down. The repeating timer action keeps
		// running, and counting resumes once cancelExit clears the flag.
		paused = true;
	}

	private void exitGame() {
		director.replace(new MainScreen());
	}

	private void cancelExit() {
		paused = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		nextQuestion();
	}

	void startTimer() {
		// Resets the count to 5 and schedules tickTimer once a second on timerLabel. Clearing
		// timerLabel's actions is what stops the countdown.
		timeLeft = 5;
		timerLabel.setText(timeLeft + "");
		Action action = Actions.delay(1, Actions.run(() -> tickTimer()));
		action = Actions.forever(action);
		timerLabel.addAction(action);
	}

	private void tickTimer() {
		if (paused) return;
		timeLeft--;
		timerLabel.setText(timeLeft + "");
		// Example: five ticks from a fresh start reach 0. The timer then stops itself and the miss
		// is handled as a wrong answer, and onChoiceClicked ignores any later tap.
		if (timeLeft == 0) {
			timerLabel.clearActions();
			UiBuilder.toast.show("时间到。");
			Sounds.playFile("clock.mp3");
			onWrong();
		}
	}

	@Override
	public void refresh() {
		goldLabel.setText(session.wallet.coins.text());
	}

	/**
	 * True while the start overlay or the exit confirm is showing; only tickTimer reads it.
	 */
	boolean paused = false;

	void showStartScene() {
		BaseScene scene = new BaseScene();
		// The overlay is a separate scene added to this scene's parent rather than to the board
		// itself.
		UiFactory.wrap(scene).addTo(getParent()).addToStage();

		UiFactory.blackScreen().addTo(scene).fillParent();
		System.out.println(scene.getX() + "," + scene.getY());

		UiFactory.image("res/cy_solbetec/cyxpg_role1.png").addTo(scene).alignAbove(leftRole);
		UiFactory.image("res/cy_solbetec/start_tip.png").addTo(scene).alignAbove(leftRole).offset(80, 250);
		UiFactory.image("res/cy_solbetec/t_start.png").addTo(scene).centerX().alignTop(150);

		UiFactory.hide();

		ActorClickListener clickScene = new ActorClickListener() {
			@Override
			public void onClick(Actor actor) {
				// A tap anywhere on the overlay clears paused, which starts the countdown, and
				// removes the overlay.
				Sounds.playClick();
				paused = false;
				scene.remove();
			}
		};

		Action action = Actions.sequence(Actions.delay(0.5f), Actions.fadeOut(1), Actions.fadeIn(1));
		action = Actions.forever(action);
		// After 1 s the hidden element appears, and only then is the tap listener added to the
		// overlay. The element then blinks forever: a 0.5 s wait, a 1 s fade out and a 1 s fade
		// in.
		action = Actions.sequence(Actions.delay(1), Actions.show()//
				, Actions.addListener(clickScene, false, scene)//
				, action);
		UiFactory.runAction(action);

	}
}
