/*
 * Shows a gold reward amount with a confirm button. Confirming shows a toast with the amount and
 * removes the dialog; onConfirm does not change the wallet balance.
 */
package app.calvera.ui;

import app.game.Sounds;
import app.game.scene.BaseScene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.ui.UiBuilder.UiFactory;

/**
 * 给与金币
 *
 */
public class RewardDialog extends BaseScene {
	static Color orangeColor = Color.valueOf("fd6b29");
	static Color blueColor = Color.valueOf("3f6085");

	int gold;
	Label goldLabel;

	public RewardDialog(int num) {
		gold = num;
	}

	@Override
	public void build() {
		Sounds.playFile("chip_fly.mp3");
		UiFactory.bgImage("res/cy_com/get_bg.png")
				.addTo(this).alignCenter().setClip(true);
		Group box = UiFactory.lastGroup();
		// 顶部
		UiFactory.image("res/cy_com/get_gold.png")
				.addTo(box).alignTop().offset(0, -14);
		UiFactory.bgImage("res/cy_com/icon_bg.png")
				.addTo(box).alignCenter().offset(0, 35);
		Group icon = UiFactory.lastGroup();
		UiFactory.image("res/cy_com/gold126.png")
				.addTo(icon).alignCenter();
		String text = "金币+" + gold;
		UiFactory.text(text, "res/font/fzltzch.ttf", 34)
				.color(orangeColor).addTo(icon)
				.alignBottom().offset(0, -60);
		goldLabel = UiFactory.takeLabel();
		// 知道了
		UiFactory.image("res/cy_com/get_ok_234.png").addTo(box).clickable()
				.bottomCenter().offset(0, 45);
		UiFactory.onClick(() -> onConfirm());

		// 动画
		Action action = Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut);
		// The panel starts at half size and grows to full size in 0.3 seconds with a swing
		// overshoot.
		UiFactory.select(box).scale(0.5f).run(action);
	}

	private void onConfirm() {
		// Example: gold 30 produces the toast "获得30个金币".
		String tip = String.format("获得%d个金币", gold);
		navigator.toast(tip);
		// The toast is requested through the navigator before the dialog removes itself.
		remove();
	}

}
