/*
 * Shows the in-game menu as a centred panel with three buttons, each of which plays the click
 * sound first. Continue closes the menu. Level select swaps the menu for the level-select scene
 * that the GameListener creates. Home replaces everything with a new main screen.
 */
package app.calvera.ui;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.UiBuilder.UiFactory;
import app.ui.actor.layout.TextPadding;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * 游戏菜单：继续游戏、选择关卡、返回首页
 */
public class MenuScene extends BaseScene {
	static Color orangeColor = Color.valueOf("fd6b29");

	GameListener levelScene;

	public MenuScene(GameListener scene) {
		levelScene = scene;
	}

	@Override
	public void build() {
		// 空节点
		UiFactory.createBlank().addTo(this).fill();
		UiFactory.bgImage("res/cy_com/get_bg.png")
				.addTo(this).alignCenter();
		Group box = UiFactory.lastGroup();
		// 标题
		UiFactory.text("游戏菜单", "res/font/fzltzch.ttf", 38)
				.color(orangeColor).addTo(box).alignTop().offset(0, -30);
		TextPadding vg = new TextPadding(30);
		menuButton(vg, "继续游戏", () -> onContinue());
		menuButton(vg, "选择关卡", () -> onLevelSelect());
		menuButton(vg, "返回首页", () -> onHome());
		UiFactory.select(vg).pack().addTo(box).alignCenter().offset(0, -20);
	}

	private void menuButton(Group parent, String text, Runnable click) {
		UiFactory.bgImage("res/cy_com/get_ok_234.png").addTo(parent).clickable();
		UiFactory.onClick(click);
		Group btn = UiFactory.lastGroup();
		UiFactory.text(text, "res/font/fzltzch.ttf", 34)
				.colorHex("ffffff").addTo(btn).alignCenter();
	}

	private void onContinue() {
		Sounds.playClick();
		navigator.back();
	}

	private void onLevelSelect() {
		Sounds.playClick();
		// 关卡选择盖在游戏上，返回时回到游戏
		navigator.back();
		navigator.push(levelScene.createLevelSelect());
	}

	private void onHome() {
		Sounds.playClick();
		// Enters a new main screen as the stage's scene through replace, instead of closing
		// windows with back().
		navigator.replace(new MainScreen());
	}
}
