/*
 * Runs one word-puzzle level in which the player taps letters from a 3 by 6 grid to fill a row of
 * answer cells, and a full row is compared with the level's answer. build loads the level, lays
 * out the top bar, the bottom buttons and the panel, then calls refresh. Control flows through
 * selectedCell: a letter tap fills that cell, then selectNextEmpty moves to the first empty cell
 * or, when none remain, calls checkAnswer. The tip button spends coins to reveal the selected
 * cell's letter, and the pass button shows the whole answer after a rewarded ad.
 */
package app.idiom;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.calvera.ui.MainScreen;
import app.util.text.Splitter;
import app.ui.UiBuilder;
import app.ui.screen.ClickableItem;
import app.ui.screen.ScreenRouter;
import app.ui.actor.ActorHelper;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.layout.TextPadding;
import app.ui.actor.layout.Panel;
import app.dialog.ConfirmDialog;

import com.badlogic.gdx.C;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

public class QuizScreen extends BaseScene implements ClickableItem, ScreenRouter {
	/**
	 * Created only inside the rewarded-ad callback of the pass button; once set, later presses
	 * push this same dialog without another ad.
	 */
	AnswerHint tipsDialog;
	static Color titleColor = Color.valueOf("a03025");
	static Color hintColor = Color.valueOf("991402");

	QuizLevel level;

	/**
	 * Holds one cell per entry of level.extraChars, in answer order; checkAnswer joins their text
	 * in this order and revealNextLetter uses a cell's index to pick its letter.
	 */
	List<IdiomCell> cells;
	/**
	 * Holds the 18 boxes of the letter grid, filled from level.chars in row order.
	 */
	List<InputBox> inputs;
	/**
	 * Names the cell that the next letter tap or tip targets; buildPanel sets it to the first
	 * cell, so it is non-null after build.
	 */
	IdiomCell selectedCell;
	Actor hoverMarker;
	Label goldLabel;

	@Override
	public void addDebugActions() {
		navigator.addDebugAction("显示胜利", ()->showWinDialog());
		navigator.addDebugAction("上一关", ()->prevLevel());
		navigator.addDebugAction("下一关", ()->nextLevel());
		navigator.addDebugAction("设置关", ()->QuizLevel.currentLevel=32);
		navigator.addDebugAction("使用提示", ()->showHint());
	}

	private void showWinDialog() {
		SuccessDialog dialog = new SuccessDialog(this);
		navigator.push(dialog);
	}

	private void prevLevel() {
		QuizLevel.currentLevel--;
		navigator.reload();
	}

	private void nextLevel() {
		QuizLevel.currentLevel++;
		navigator.reload();
	}

	private void showHint() {
		revealNextLetter();
	}


	@Override
	public void build() {
		level = QuizLevel.load();
		
		UiBuilder.ui.image("res/cy_begin/cybg1.jpg").addTo(this).fill();
		
		buildTopBar();
		buildButtons();
		
		buildPanel();
		
		// refresh writes into goldLabel, which buildTopBar creates, so it has to run after
		// buildTopBar.
		refresh();
		
		navigator.register(this);
		session.platform.analytics.event("xhy");
	}
	
	ActorClickListener onCellClick = new ActorClickListener() {
		@Override
		public void onClick(Actor item) {
			IdiomCell c = (IdiomCell)item;
			// A tap on a filled cell empties it before selecting it, which is how a placed letter
			// is taken back.
			if (c.isFilled()) c.clearInput();
			Sounds.playFile("bu.mp3");
			selectCell(c);
		}
	};
	
	/** 选中的字符 */
	ActorClickListener onInputClick = new ActorClickListener() {
		@Override
		public void onClick(Actor item) {
			// Once the last cell fills, selectNextEmpty leaves the selection on a filled cell, so
			// further letter taps are ignored here.
			if (selectedCell == null || selectedCell.isFilled()) {
				return;
			}
			
			InputBox ib = (InputBox)item;
			Sounds.playFile("click_zi.mp3");
			selectedCell.fill(ib);
			selectNextEmpty();
		}
	};
	
	final static float CELL_MARGIN = 25;
	
	
	void buildPanel() {
		TextPadding inputPanel = new TextPadding(30, 1);
		UiBuilder.ui.imageGroup("res/cy_xhy/panel.png").addTo(inputPanel);
		
		Group title = UiBuilder.ui.lastGroup();
		UiBuilder.ui.image("res/cy_xhy/title.png").addTo(title).alignTopLeft().offset(40, -45);
		UiBuilder.ui.label(level.title, "res/font/fzltzch.ttf", 36).addTo(title).color(hintColor).center();
		
		final int len = level.extraChars.length;
		
		Panel cy = new Panel(CELL_MARGIN);
		

		cells = new ArrayList<IdiomCell>(len);
		if (len > 5) {
			cy.setGap(5);
		}
		for (int i = 0; i < len; i++) {
			IdiomCell cell = new IdiomCell(this);
			cells.add(cell);
			UiBuilder.ui.wrap(cell).addTo(cy).addListener(onCellClick);
		}
		UiBuilder.ui.wrap(cy).pack().addTo(inputPanel);
		

		// Links each cell to the following one; the last cell's next is left unset.
		for (int i = 0; i < len-1; i++) {
			cells.get(i).next = cells.get(i+1);
		}
		
		// 输入文字
		Table letters = new Table();
		letters.defaults().space(20);
		
		inputs = new ArrayList<InputBox>(18);
		
		// i keeps counting across rows, so row r, column c reads level.chars[r*6+c]; level.chars
		// needs at least 18 entries or this loop throws.
		for (int i = 0, row = 0; row<3; row++) {
			letters.row();
			for (int col = 0; col < 6; col++, i++) {
				String text = level.chars[i];
				InputBox inputBox = new InputBox(text);
				inputs.add(inputBox);
				UiBuilder.ui.wrap(inputBox).addToTable(letters).addListener(onInputClick);
			}
		}
		
		UiBuilder.ui.wrap(letters).pack().addTo(inputPanel);
		UiBuilder.ui.wrap(inputPanel).pack().addTo(this).center();

		// Added to the scene after the panel, so the marker draws over the cells.
		UiBuilder.ui.image("res/cy_xhy/hover.png").addTo(this);
		hoverMarker = UiBuilder.ui.lastActor();
		// Needs at least one cell; with an empty extraChars, get(0) throws.
		selectCell(cells.get(0));
		
		// Each letter starts at scale 0 and grows to full size over 0.5 s after a random delay of
		// up to 0.3 s, so the whole grid is shown within 0.8 s; runAction targets the actor just
		// wrapped.
		for (Actor c : letters.getChildren()) {
			UiBuilder.ui.wrap(c).setScale(0);
			float t = MathUtils.random(0.3f);
			Action ani = Actions.delay(t, Actions.scaleTo(1, 1, 0.5f, Interpolation.sineOut));
			UiBuilder.ui.runAction(ani);
		}
	}
	
	void selectCell(IdiomCell c) {
		selectedCell = c;
		UiBuilder.ui.wrap(hoverMarker).placeOn(c);
	}
	
	
	boolean allCellsFilled() {
		for (IdiomCell c : cells) {
			if (!c.isFilled()) {
				return false;
			}
		}
		return true;
	}
	
	
	void selectNextEmpty() {
		if (allCellsFilled()) { // 格子都填满了
			checkAnswer();
			return;
		}

		// Scans from the first cell, not from the current one: with cells 0 to 3 and cells 0 and 2
		// filled, cell 1 is selected.
		for (IdiomCell c : cells) {
			if (!c.isFilled()) {
				selectCell(c);
				return;
			}	
		}
	}
	void checkAnswer() {
		// 判断成语是否正确
		UiBuilder.log.debug("判断对错");
		// Touch is turned off before comparing; a wrong answer then calls disableTouchTemporarily
		// for 0.5 s, while a match makes no such call and goes on to the success sequence.
		ActorHelper.disableTouch(this);
		
		StringBuilder sb = new StringBuilder(level.extraChars.length);
		// Every cell is filled here, since selectNextEmpty is the only caller and calls this only
		// then.
		for (IdiomCell c : cells) {
			sb.append(c.text); 
		}
		String val = sb.toString();
		// The comparison is exact string equality against the joined cell texts.
		if (val.equals(level.answer)) {
			onCorrectAnswer();
		} else {
			UiBuilder.log.debug("错");
			Sounds.playError();
			
			ActorHelper.disableTouchTemporarily(this, 0.5f);
			for (IdiomCell c : cells) {
				c.showError();
			}
		}
	}
	
	
	void onCorrectAnswer() {
		// Progress is checked first so newRecord reflects this win. Timeline: interstitial at
		// 0.3 s, dialog at 0.5 s, and on a milestone the reward 0.5 s later, at about 1.0 s.
		session.idiomScreen.checkRecord();
		session.stats.recordWin();
		SequenceAction ac = Actions.sequence(
			Actions.delay(0.3f),    
			Actions.run(()->showInterstitial()),
			Actions.delay(0.2f), 
			Actions.run(()->showSuccessDialog())
		);
		
		if (session.idiomScreen.newRecord) {
			Action after = Actions.delay(0.5f, Actions.run(()->grantMilestoneReward()));
			ac.addAction(after);
		}
		
		// The sequence runs as this scene's action, so its delays count from this call.
		addAction(ac);
	}

	private void showInterstitial() {
		session.platform.ads.showInterstitial();
	}

	private void showSuccessDialog() {
		Sounds.playRight();
		SuccessDialog dialog = new SuccessDialog(this);
		navigator.push(dialog);
	}

	private void grantMilestoneReward() {
		session.platform.onMilestone();
	}

	void buildTopBar() {
		UiBuilder.ui.image("res/cy_com/btn_home.png").addTo(this).alignTopRight().offset(-20, -20).clickable();
		UiBuilder.ui.onTap(()->confirmQuit());
		
		UiBuilder.ui.imageGroup("res/cy_com/gold_group.png").addTo(this).alignTopLeft().offset(20, -35);
		Group gold = UiBuilder.ui.lastGroup();
		UiBuilder.ui.label("0", "res/font/fzltzch.ttf", 32).color(titleColor) // 金币数
			.addTo(gold).center().offset(20, 0);
		// This label sits in the gold group and shows the gold count. refresh writes into it.
		goldLabel = UiBuilder.ui.lastLabel();
		// level.number fills the %d, so level must already be loaded.
		String title = String.format("第%d关", level.number);
		UiBuilder.ui.label(title, "res/font/fzltzch.ttf", 40).color(titleColor)
			.addTo(this).alignTopCenter().offset(32, -45);
	}

	private void confirmQuit() {
		Sounds.playClick();
		Runnable onYes = ()->quitToHome();
		String title = "退出确认";
		String msg = "您确定要返回首页吗？";
		ConfirmDialog d = new ConfirmDialog(title, msg, onYes);
		navigator.push(d);
	}

	private void quitToHome() {
		navigator.replace(new MainScreen());
	}
	

	private void buildButtons() {
		// 底下按钮
		Panel buttons = new Panel(90, 2);
		UiBuilder.ui.button("res/cy_com/btn_tips.png").addTo(buttons).clickable();
		UiBuilder.ui.addListener(new ActorClickListener(()->onTipPressed()));
		
		Group btn_tip = UiBuilder.ui.lastGroup();
		UiBuilder.ui.imageGroup("res/cy_com/gold_xiao.png").addTo(btn_tip).alignBottomRight().offset(-14, 40);
		Group dot = UiBuilder.ui.lastGroup();
		// The label shows C.xhy_tip, the same amount onTipPressed consumes.
		UiBuilder.ui.label(C.xhy_tip+"", "res/font/fzltzch.ttf", 22).colorHex("92fbd7").addTo(dot)
			.alignLeft().offset(dot.getWidth()+2, 2);
		
		
		
		UiBuilder.ui.image("res/cy_xhy/btn_pass.png").addTo(buttons).clickable();
		if (C.review) {
			UiBuilder.ui.hide();
		}
		
		// The 2000 passed here is replaced with 200 through setCooldown once the ad callback runs.
		UiBuilder.ui.addListener(new ActorClickListener(2000) {
			@Override
			public void onClick(Actor item) {
				if (tipsDialog != null) {
					navigator.push(tipsDialog);
				} else {
					
					// The hint dialog is created and pushed only inside the callback given to
					// showRewarded.
					session.platform.ads.showRewarded(()->{
							String answer = level.answer;
							tipsDialog = new AnswerHint(answer);
							navigator.push(tipsDialog);
							setCooldown(200);
					});

				}
				
			}
		});
		
		UiBuilder.ui.image("res/cy_com/btn_friend.png").addTo(buttons).clickable();
		UiBuilder.ui.onTap(()->onFriendHelp());
		
		
		UiBuilder.ui.wrap(buttons).pack().addTo(this).alignBottom().offsetY(5);
		
	}

	/**
	 * No gold is charged unless an empty cell is selected. If the spend fails, 金币不足 shows instead.
	 */
	private void onTipPressed() {
		if (selectedCell == null || selectedCell.isFilled()) {
			Sounds.playClick();
			return;
		}
		
		// consume reports whether the spend went through; on success the letter is revealed first
		// and refresh then updates the gold label.
		if (session.wallet.coins.consume(C.xhy_tip)) {
			revealNextLetter();
			refresh();
		} else {
			navigator.toast("金币不足");
		}
	}

	private void onFriendHelp() {
		Sounds.playClick();
		session.platform.share("");
	}
	
	@Override
	public void refresh() {
		goldLabel.setText(session.wallet.coins.text());
	}
	
	void revealNextLetter() {
		// selectedCell must be one of cells, otherwise indexOf gives -1 and the array lookup
		// throws; the debug hint action reaches here without the filled check that onTipPressed
		// makes.
		int i = cells.indexOf(selectedCell);
		String letter = level.extraChars[i];
		selectedCell.markCorrect(letter);
		// Hides only the first visible box with that letter, so when a letter appears twice in the
		// grid one copy stays available.
		for (InputBox inp : inputs) {
			if (inp.text.equals(letter) && inp.isVisible()) {
				inp.setVisible(false);
				break;
			}
		}
		// The hint sound plays only while empty cells remain; on the last cell selectNextEmpty
		// goes straight to checkAnswer.
		if (!allCellsFilled()) {
			Sounds.playFile("tishi.mp3");
		}
		selectNextEmpty();
	}
	
	/**
	 * Shows the full answer as one label when it is longer than 5 characters, otherwise as one
	 * tile per piece returned by Splitter.split.
	 */
	private static class AnswerHint extends BaseScene {
		String text;
		
		public AnswerHint(String text) {
			this.text = text;
		}

		@Override
		public void build() {
			UiBuilder.ui.imageGroup("res/cy_com/box1.png").addTo(this).center();
			
			Group cy = UiBuilder.ui.lastGroup();
			if (text.length() > 5) {
				UiBuilder.ui.label(text, "res/font/fzltzch.ttf", 50)
				.color(hintColor).addTo(cy).center().offset(0, 40);
			} else {
				Panel p1 = new Panel(15);
				String[] s = Splitter.split(text);
				for (String ch : s) {
					UiBuilder.ui.imageGroup("res/cy_xhy/fk1.png").addTo(p1);
					Group cy2 = UiBuilder.ui.lastGroup();
					UiBuilder.ui.label(ch, "res/font/fzltzch.ttf", 56)
					.addTo(cy2).color(hintColor)
					.center();
				}
				UiBuilder.ui.wrap(p1).pack().addTo(cy).center().offset(0, 40);
			}
			UiBuilder.ui.image("res/cy_com/get_ok_234.png").addTo(cy).alignBottom().offsetY(55).clickable();
			
			// The OK button removes the dialog, and tipsDialog keeps the instance so it can be
			// pushed again.
			UiBuilder.ui.onTap(this::remove);
		}
		
	}

}
