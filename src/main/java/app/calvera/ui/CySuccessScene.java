/*
 * Builds the level-complete screen: a coin counter, a level banner and optional share and rate
 * buttons at the top, a grid of the level's words, and home and next buttons at the bottom. build
 * calls buildGoldBanner, buildButtons and buildWordTable in that order, then refresh writes the
 * wallet's coin text into the label that buildGoldBanner created. Tapping a word loads its record
 * once, caches the result, and pushes a detail dialog. The cell is passed to that dialog as a
 * CollectListener, so its star or question-mark icon can be swapped afterwards.
 */
package app.calvera.ui;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.calvera.data.ChainRecord;
import app.calvera.data.CalveraRepository;
import app.ui.UiBuilder;
import app.ui.UiBuilder.UiFactory;
import app.ui.screen.ScreenRouter;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.layout.Panel;
import app.ui.actor.layout.TextPadding;
import app.util.text.Splitter;

import com.badlogic.gdx.C;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;


public class CySuccessScene extends BaseScene implements ScreenRouter {
	static Color accentColor = Color.valueOf("991402");
	static Color greenColor = Color.valueOf("9af9a3");
	String[] words;
	Label coinLabel;
	GameListener levelScene;
	/**
	 * A word the repository lacks is stored with a null value. containsKey then tells "looked up,
	 * not found" apart from "not yet looked up", so a miss never triggers a second load.
	 */
	HashMap<String, ChainRecord> wordCache = new HashMap<>();
	ActorClickListener clickListener = new ActorClickListener(500) {
		@Override
		public void onClick(Actor target) {
			// The cell group's user object is the CyCell, set in the CyCell constructor.
			CyCell wrap = (CyCell) target.getUserObject();
			String cy = wrap.cy;
			Sounds.playClick();
			// 缓存查询结果
			if (!wordCache.containsKey(cy)) {
				List<String> set = Collections.singletonList(cy);
				List<ChainRecord> list = CalveraRepository.load(set);
				if (list.isEmpty()) {
					wordCache.put(cy, null);
				} else {
					wordCache.put(cy, list.get(0));
				}
			}
			ChainRecord cyItem = wordCache.get(cy);
			if (cyItem != null) {
				UiBuilder.log.info("详细查看：" + cy);
				// The cell itself is passed as the second argument, so the dialog can report
				// collection changes through onCollectChanged.
				navigator.push(new CalveraDetailDialog(cyItem, wrap));
			} else {
				navigator.toast("词库暂未收录该成语");
			}
		}
	};

	public CySuccessScene(GameListener scene) {
		levelScene = scene;
		// getWords may return null; buildWordTable then falls back to its built-in array.
		words = scene.getWords();
	}

	@Override
	public void build() {
		// 空节点
		UiFactory.createBlank().addTo(this).fill();
		buildGoldBanner();
		buildButtons();
		buildWordTable();
		// Must run after buildGoldBanner, which creates coinLabel; until then the label shows
		// "0".
		refresh();
		// 显示banner
		session.platform.showBanner();
	}

	void buildWordTable() {
		UiFactory.bgImage("res/cy_com/success_cy_panel.png")
				.addTo(this).alignCenter().offset(0, -30);
		Group box = UiFactory.lastGroup();
		UiFactory.image("res/cy_com/success_title.png")
				.addTo(box).alignTop().offset(0, -18);
		// 默认成语数组
		String[] cys = {"诱掖奖劝", "权重望崇", "惩一戒百", "惩恶劝善", "诱掖奖劝"};
		if (words != null) {
			cys = words;
		}
		// 成语表格
		Table table = new Table();
		table.top().pad(10);
		table.defaults().spaceRight(30).spaceBottom(20);

		for (int i = 0; i < cys.length; i++) {
			// A new row starts before indices 0, 3, 6 and so on, so each row holds three words;
			// for example, five words give rows of 3 and 2.
			if (i % 3 == 0) {
				table.row();
			}
			String cy = cys[i];
			UiFactory.bgImage("res/cy_com/success_item_bg.png")
					.addToTable(table).clickable().listen(clickListener);
			Group item = UiFactory.lastGroup();
			// The constructor registers the cell as the group's user object, and clickListener
			// reads it back from there.
			CyCell boxWrap = new CyCell(item);
			boxWrap.cy = cy;
			// centerAligned
			UiFactory.text(cy, "res/font/fzltzch.ttf", 26)
					.color(accentColor).addTo(item).alignCenter().offset(10, 0);
			if (session.favorites.contains(cy)) {
				UiFactory.image("res/cy_com/success_xing.png")
						.addTo(item).alignBottomRight().margin(10);
			} else {
				UiFactory.image("res/cy_com/success_wenhao.png")
						.addTo(item).alignBottomRight().margin(12);
			}
			// mark keeps the corner icon just added, so onCollectChanged can replace it later.
			boxWrap.mark = UiFactory.takeActor();
		}
		table.pack();
		// 调整大小
		UiFactory.scroll(table).size(table.getWidth(), 400)
				.addTo(box).alignTop().offset(0, -77);
		// 移入动画
		Action action = Actions.moveBy(150, 0, 0.5f, Interpolation.swingOut);
		// The panel is shifted 150 to the left and then moved back 150, so it slides in to its
		// laid-out position.
		UiFactory.select(box).offset(-150, 0).run(action);
	}

	// 底部按钮
	void buildButtons() {
		Panel hg = new Panel(100);
		// 首页
		UiFactory.image("res/cy_com/success_btn_home.png").addTo(hg).clickable();
		UiFactory.onClick(() -> goHome());
		// 下一关
		UiFactory.image("res/cy_com/success_btn_next.png").addTo(hg).clickable();
		Actor next = UiFactory.takeActor();
		UiFactory.onClick(() -> goNext());
		// 放到底部
		UiFactory.select(hg).pack().addTo(this)
				.alignBottom().offset(0, 40);
		// 未到5的倍数时显示剩余关数
		Label tip = null;
		// Example: level 7 gives a remainder of 2 and the tip "还差3关可获奖励"; level 10 gives 0, so no
		// tip is shown.
		int yu = levelScene.getLevel() % 5;
		if (yu != 0) {
			String s = String.format("还差%s关可获奖励", 5 - yu);
			UiFactory.text(s, "res/font/fzltzch.ttf", 28).color(greenColor)
					.addTo(this).alignWith(next)
					.offset(0, 75);
			tip = UiFactory.takeLabel();
		}
		// 从下面出现
		Action action = Actions.moveBy(0, 200, 0.5f, Interpolation.swingOut);
		// The button row starts 200 below its place and slides up over 0.5 seconds.
		UiFactory.select(hg).offset(0, -200).run(action);
		if (tip != null) {
			// The tip stays transparent for 0.5 seconds, the length of the button slide, and then
			// fades in.
			Action action2 = Actions.delay(0.5f, Actions.fadeIn(0.5f));
			UiFactory.select(tip).alpha(0).run(action2);
		}
	}

	private void goHome() {
		Sounds.playClick();
		navigator.replace(new MainScreen());
	}

	private void goNext() {
		Sounds.playClick();
		levelScene.nextLevel();
	}

	void buildGoldBanner() {
		UiFactory.bgImage("res/cy_com/gold_group.png")
				.addTo(this).alignTopLeft().offset(20, -35);
		Group node = UiFactory.lastGroup();
		UiFactory.text("0", "res/font/fzltzch.ttf", 32)
				.colorHex("a03025").addTo(node).alignCenter().offset(26, 0);
		coinLabel = UiFactory.takeLabel();
		// 顶部条
		UiFactory.bgImage("res/cy_com/success_banner.png")
				.addTo(this).alignTop().offset(0, -160);
		Group banner = UiFactory.lastGroup();
		String s = String.format("第%s关", levelScene.getLevel());
		UiFactory.text(s, "res/font/fzltzch.ttf", 38)
				.colorHex("f2d8b0").addTo(banner)
				.alignCenter().offset(0, 5);
		TextPadding vg = new TextPadding(30);
		UiFactory.image("res/cy_com/btn_share.png").addTo(vg).clickable();
		// When no share URL is configured, the share button is dropped from the row; the same
		// happens to the rate button when the store URL is empty.
		if (Splitter.isEmpty(C.share_url)) {
			UiFactory.removeLast();
		}
		UiFactory.onClick(() -> share());
		UiFactory.image("res/cy_com/btn_rate.png").addTo(vg).clickable();
		if (Splitter.isEmpty(C.store_url)) {
			UiFactory.removeLast();
		}
		UiFactory.onClick(() -> rate());
		UiFactory.select(vg).pack().addTo(this)
				.alignRightEdge().offset(-25, -20);
		// 动画
		Action action = Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut);
		// The banner starts at zero width and grows horizontally to full size, with clipping
		// enabled.
		UiFactory.select(banner).setClip(true).scale(0, 1).run(action);
	}

	private void share() {
		Sounds.playClick();
		session.platform.share("");
	}

	private void rate() {
		Sounds.playClick();
		session.platform.rate();
	}

	@Override
	public void refresh() {
		// The wallet balance is read again on every call, so the counter can be brought up to date
		// after coins change.
		coinLabel.setText(session.wallet.coins.text());
	}

	/**
	 * 行状态监听器
	 *
	 */
	private static class CyCell implements CollectListener {
		/**
		 * cy is the word shown in the cell, mark is its current corner icon, and box is the cell
		 * group.
		 */
		String cy;
		Actor mark;
		Group box;

		public CyCell(Group box) {
			this.box = box;
			box.setUserObject(this);
		}

		@Override
		public void onCollectChanged(boolean isCollect) {
			// 更新图标
			Group parent = mark.getParent();
			if (isCollect) {
				UiFactory.image("res/cy_com/success_xing.png")
						.addTo(parent).alignBottomRight().margin(10);
			} else {
				UiFactory.image("res/cy_com/success_wenhao.png")
						.addTo(parent).alignBottomRight().margin(12);
			}
			mark.remove();
			mark = UiFactory.takeActor();
		}

	}
}
