/*
 * Builds the daily-task screen: a tinted full-screen background, a back button near the top left
 * and a title.
 */
package app.daily;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.UiBuilder.UiFactory;

import com.badlogic.gdx.graphics.Color;

/**
 * 每日任务（调试按钮"SDKScene"打开）：标题和返回按钮
 */
public class DailyTaskScreen extends BaseScene {
	static Color lightColor = Color.valueOf("e8d4be");
	static Color brownColor = Color.valueOf("c4763a");

	@Override
	public void build() {
		UiFactory.image("white").addTo(this).color(lightColor).fill();
		UiFactory.image("res/cy_com/dic_back.png")
				.addTo(this).clickable().alignTopLeft().offset(10, -10);
		UiFactory.onClick(() -> onBack());
		UiFactory.text("每日任务", "res/font/fzltzch.ttf", 38)
				.color(brownColor).addTo(this).alignTop().offset(0, -35);
	}

	private void onBack() {
		Sounds.playClick();
		// back() closes the top window, or enters the home screen if no window is open.
		navigator.back();
	}
}
