/*
 * Shows an item reward: a glow that rotates continuously behind an optional icon and an optional
 * caption, with a confirm button that only removes the dialog. Nothing is credited to the wallet
 * here.
 */
package app.calvera.ui;

import app.game.Sounds;
import app.game.scene.BaseScene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.ui.UiBuilder.UiFactory;

/**
 * 显示物品
 *
 */
public class ItemRewardDialog extends BaseScene {
	static Color orangeColor = Color.valueOf("fd6b29");

	String text;
	String iconPath;

	public ItemRewardDialog(String text, String iconPath) {
		this.text = text;
		this.iconPath = iconPath;
	}

	@Override
	public void build() {
		// 空节点
		UiFactory.createBlank().addTo(this).fill();
		Sounds.playFile("double.mp3");
		UiFactory.bgImage("res/cy_com/get_bg.png")
				.addTo(this).alignCenter().setClip(true);
		Group box = UiFactory.lastGroup();
		// 顶部
		UiFactory.image("res/cy_com/get_title.png")
				.addTo(box).alignTop().offset(0, -14);
		UiFactory.bgImage("res/cy_com/icon_bg.png")
				.addTo(box).alignCenter().offset(0, 30);
		Group icon = UiFactory.lastGroup();
		// 光效
		UiFactory.image("res/cy_com/icon_guang.png")
				.addTo(icon).alignCenter();
		// 光效是一直在转的
		Action action1 = Actions.forever(Actions.rotateBy(-120, 1.0f));
		UiFactory.run(action1);
		// 中间物品图标
		if (iconPath != null) {
			UiFactory.image(iconPath).addTo(icon).alignCenter();
		}
		// 文字
		if (text != null) {
			UiFactory.text(text, "res/font/fzltzch.ttf", 34)
					.color(orangeColor).addTo(icon)
					.alignBottom().offset(0, -60);
		}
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
		Sounds.playClick();
		// Confirming only closes the dialog.
		remove();
	}

}
