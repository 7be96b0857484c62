/*
 * Shows a coin reward with a confirm button and a double button that runs a rewarded ad. The ad
 * callback doubleGold doubles the amount once, floats a "+n" label upward and updates the amount
 * text. Coins are added to the wallet only when confirm calls collect, so the credited amount is
 * whatever gold holds at that moment.
 */
package app.calvera.ui;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.actor.layout.Panel;

import com.badlogic.gdx.C;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.ui.UiBuilder.UiFactory;

/**
 * 双倍奖励的金币显示
 *
 */
public class DoubleRewardDialog extends BaseScene {
	static Color orangeColor = Color.valueOf("fd6b29");
	static Color blueColor = Color.valueOf("3f6085");
	// 奖励的金币数
	int gold;
	Label goldLabel;
	Actor doubleButton;
	Actor confirmButton;

	public DoubleRewardDialog(int num) {
		gold = num;
	}

	@Override
	public void build() {
		Sounds.playFile("chip_fly.mp3");
		UiFactory.bgImage("res/cy_com/get_bg.png")
				.addTo(this)
				.alignCenter().setClip(true);
		Group box = UiFactory.lastGroup();
		// 顶部
		UiFactory.image("res/cy_com/get_gold.png")
				.addTo(box).alignTop().offset(0, -14);
		UiFactory.bgImage("res/cy_com/icon_bg.png")
				.addTo(box).alignCenter().offset(0, 65);
		Group icon = UiFactory.lastGroup();
		UiFactory.image("res/cy_com/gold126.png")
				.addTo(icon).alignCenter();
		String text = "金币+" + gold;
		UiFactory.text(text, "res/font/fzltzch.ttf", 34)
				.color(orangeColor).addTo(icon).alignBottom().offset(0, -60);
		goldLabel = UiFactory.takeLabel();
		// 简述
		String s = "每过5关都可以获得金币奖励";
		UiFactory.text(s, "res/font/fzltzch.ttf", 28)
				.color(blueColor).addTo(icon).alignBottom().offset(0, -112);
		// 层级1，领取和双倍
		Panel hg = new Panel(30);
		// 普通按钮
		UiFactory.image("res/cy_com/get_ok_234.png")
				.addTo(hg).clickable();
		UiFactory.onClick(() -> onConfirm());
		confirmButton = UiFactory.takeActor();
		// 双倍按钮
		UiFactory.bgImage("res/cy_com/btn_double.png")
				.addTo(hg).clickable();
		Group btn = UiFactory.lastGroup();
		// When C.review is set, the double button is dropped from the row.
		if (C.review) {
			UiFactory.removeLast();
		}
		doubleButton = UiFactory.takeActor();
		UiFactory.onClick(() -> onDouble());
		UiFactory.image("res/cy_com/icon_ad.png")
				.addTo(btn).fit().offset(-23, 0);
		// 来回动画
		Action action2 = Actions.forever(Actions.sequence(
				Actions.scaleTo(1.1f, 1.1f, 0.5f),
				Actions.scaleTo(1f, 1f, 0.5f)));
		UiFactory.run(action2);

		UiFactory.select(hg).pack()
				.addTo(box).bottomCenter().offset(0, 45);
		// 动画
		Action action = Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut);
		UiFactory.select(box).scale(0.5f).run(action);
	}

	private void onConfirm() {
		Sounds.playClick();
		collect();
	}

	private void onDouble() {
		// 先播放广告视频
		session.platform.ads.showRewarded(this::doubleGold);
	}

	void doubleGold() {
		// 如果已双倍，则不操作
		if (doubleButton == null) {
			return;
		}
		// 播放特效
		Sounds.playFile("double.mp3");
		doubleButton.remove();
		doubleButton = null;
		// 确定按钮居底
		UiFactory.select(confirmButton).alignBottom();
		// 新增一个+
		UiFactory.text("+" + gold, "res/font/fzltzch.ttf", 34)
				.color(orangeColor).addTo(goldLabel.getParent())
				.placeAfter(goldLabel, 20).offset(0, 20);
		// 上移看不见
		Action action = Actions.sequence(
				Actions.moveBy(0, 20, 1f),
				Actions.fadeOut(1f));
		UiFactory.run(action);
		// Example: with gold 20, a "+20" label rises and fades, and the main label becomes
		// "金币+40"; collect then credits 40.
		gold *= 2;
		goldLabel.setText("金币+" + gold);
	}

	void collect() {
		// 领取时候才加币
		session.wallet.coins.add(gold);
		// 提示和刷新Ui
		navigator.closeDialog();
		// The toast is built after the dialog closes and reports the final, possibly doubled,
		// amount.
		remove();
		String s = String.format("获得%s个金币", gold);
		navigator.toast(s);
	}
}
