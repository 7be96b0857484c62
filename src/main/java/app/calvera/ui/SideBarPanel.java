/*
 * Runs the home screen's online-reward button. Three coin rewards unlock 5, 10 and 20 minutes
 * after the class was first loaded, and they must be claimed in order. The claim flags and the
 * start time are static, so they last for the whole run, even when new panels are made. The label
 * refreshes every frame from that same state.
 */
package app.calvera.ui;

import app.game.Sounds;
import app.ui.UiBuilder.UiFactory;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * 首页侧边栏：在线奖励。在线满一定分钟可依次领取金币，显示距下一份奖励的倒计时。
 */
public class SideBarPanel extends Group {
	/** 每份在线奖励所需的在线分钟数和金币 */
	static final int[] MINUTES = {5, 10, 20};
	static final int[] GOLD = {10, 20, 30};
	/** 本次运行中各份在线奖励是否已领取 */
	static boolean[] onlineRewards = new boolean[MINUTES.length];
	/**
	 * Set once when the class loads, so online time counts from then, not from when a panel is
	 * made or a reward is claimed.
	 */
	static final long startTime = TimeUtils.millis();

	MainScreen screen;
	Label timeLabel;

	public SideBarPanel(MainScreen screen) {
		this.screen = screen;
		setSize(126, 120);
		UiFactory.image("res/cy_com/gold52.png").addTo(this).clickable().alignTop();
		UiFactory.onClick(() -> claim());
		UiFactory.text("00:00", "res/font/fzltzch.ttf", 24)
				.colorHex("a03025").addTo(this).alignBottom();
		timeLabel = UiFactory.takeLabel();
		timeLabel.setAlignment(Align.center);
		timeLabel.setX(0);
		timeLabel.setWidth(getWidth());
		updateLabel();
	}

	/** 下一份未领取的奖励，全部领完时为 -1 */
	static int nextReward() {
		for (int i = 0; i < onlineRewards.length; i++) {
			if (!onlineRewards[i]) {
				return i;
			}
		}
		return -1;
	}

	/** 距第 i 份奖励还差的秒数，0 表示可以领取 */
	static long secondsLeft(int i) {
		// Example: 7 minutes in, online is 420. Reward 0 (300 s) gives 0 and can be claimed, while
		// reward 1 (600 s) gives 180, shown as 03:00.
		long online = (TimeUtils.millis() - startTime) / 1000;
		return Math.max(0, MINUTES[i] * 60L - online);
	}

	void claim() {
		Sounds.playClick();
		int i = nextReward();
		if (i < 0) {
			screen.navigator.toast("在线奖励已领完");
		} else if (secondsLeft(i) > 0) {
			screen.navigator.toast("在线满" + MINUTES[i] + "分钟可领取金币");
		} else {
			// Only the first unclaimed reward can be taken, and it is marked before the coins are
			// added, so rewards go out in order and once each.
			onlineRewards[i] = true;
			screen.session.wallet.coins.add(GOLD[i]);
			screen.navigator.push(new RewardDialog(GOLD[i]));
			updateLabel();
		}
	}

	public void clearRewards() {
		for (int i = 0; i < onlineRewards.length; i++) {
			onlineRewards[i] = false;
		}
		updateLabel();
	}

	void updateLabel() {
		int i = nextReward();
		String s;
		if (i < 0) {
			s = "已领完";
		} else {
			long left = secondsLeft(i);
			s = left == 0 ? "领取" : String.format("%02d:%02d", left / 60, left % 60);
		}
		// This runs every frame from act(), so the text is set only when it actually changes.
		if (!timeLabel.textEquals(s)) {
			timeLabel.setText(s);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		updateLabel();
	}
}
