/*
 * Shows the level grid for one of three difficulty tiers. Each page is a table of 35 level buttons
 * with arrows, a tier title and a progress count. build opens the page for the tier stored in the
 * session. The arrows call showPage, which builds each tier's table once, caches it and slides the
 * old page out while the new one slides in. Clicking an open level stores its number, carried as
 * the button's user object, and replaces this scene with the puzzle screen.
 */
package app.level2;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.UiBuilder;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.layout.Panel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntMap;

class LevelSelectScene extends BaseScene {

	Color lightColor = Color.valueOf("7cf2d0");

	Color darkColor = Color.valueOf("aa3912");

	// 缓存已创建的 5x7 表格，优化性能
	IntMap<Group> pageCache = new IntMap <> (3);

	// 当前正在显示的Page
	Group currentPage;

	// 1, 2或3
	int currentHard;

	// 各个级别的总个数
	int rangeSize;

	// 在当前级别下的进度
	int progressCount;

	/**
	 * The clicked actor's user object is the level number set in buildLevelTable.
	 */
	ActorClickListener levelClick = new ActorClickListener(1000) {
		@Override
		public void onClick(Actor target) {
			Sounds.playClick();
			int curId = (int) target.getUserObject();
			LevelLoader.setCurrentLevel(curId);
			navigator.replace(new PuzzleScreen());
		}
	};

	@Override
	public void build() {
		// 背景
		UiBuilder.builder.image("res/cy_begin/cybg1.jpg").addTo(this).fillParent();

		// 背景花纹
		UiBuilder.builder.pattern().addTo(this).fillParent();

		// 标题
		buildHeader();

		int lastHard = session.hardLevelState.tier;
		System.out.println(lastHard);
		// 显示第几页
		showPage(lastHard);
	}

	Table buildLevelTable(int levelType) {
		int maxLevel, wall, cur, first;
		// The tiers cover levels above wall up to maxLevel: 1 to 800, 801 to 1300 and 1301 to
		// 1600. Levels up to cur are open, and cur + 1 is shown as the current one.
		if (levelType == 1) {
			cur = session.hardLevelState.tier1Best;
			wall = 0;
			maxLevel = 800;
			rangeSize = maxLevel - wall;
			int realProgress = cur - wall;
			// The start keeps the row holding the next level no lower than fourth. Tier 1 with cur
			// 47 gives 9 full rows and a start of (9 - 3) * 5 + 1 = 31, showing 31 to 65. Near the
			// end the last 35 levels show instead: tier 2 with cur 1290 has 490 > 480, so first is
			// 1266 and the page ends at 1300.
			int tempProgress = realProgress / 5;
			int newStartLevel;
			if (tempProgress <= 3) {
				newStartLevel = 1;
			} else {
				if (realProgress > rangeSize - 20) {
					// 靠近末尾时的特别显示
					newStartLevel = rangeSize - 35 + 1;
				} else {
					// 前三行固定
					newStartLevel = (tempProgress - 3) * 5 + 1;
				}
			}
			progressCount = realProgress;
			first = wall + newStartLevel; //实际的级别
		} else if (levelType == 2) {
			cur = session.hardLevelState.tier2Best;
			wall = 800;
			maxLevel = 1300;
			rangeSize = maxLevel - wall;
			int realProgress = cur - wall;
			int tempProgress = realProgress / 5;
			int newStartLevel;
			if (tempProgress <= 3) {
				newStartLevel = 1;
			} else {
				if (realProgress > rangeSize - 20) {
					// 靠近末尾时的特别显示
					newStartLevel = rangeSize - 35 + 1;
				} else {
					// 前三行固定
					newStartLevel = (tempProgress - 3) * 5 + 1;
				}
			}
			progressCount = realProgress;
			first = wall + newStartLevel; //实际的级别
		} else {
			cur = session.hardLevelState.tier3Best;
			// Same rule with a range of 300, so the end case gives first 1566 and a last level of
			// 1600.
			wall = 1300;
			maxLevel = 1600;
			rangeSize = maxLevel - wall;
			int realProgress = cur - wall;
			int tempProgress = realProgress / 5;
			int newStartLevel;
			if (tempProgress <= 3) {
				newStartLevel = 1;
			} else {
				if (realProgress > rangeSize - 20) {
					// 靠近末尾时的特别显示
					newStartLevel = rangeSize - 35 + 1;
				} else {
					// 前三行固定
					newStartLevel = (tempProgress - 3) * 5 + 1;
				}
			}
			progressCount = realProgress;
			first = wall + newStartLevel; //实际的级别
		}
		// 可以显示35个级别: 7行 x 5列
		Table table = new Table();
		table.defaults().spaceRight(22f).spaceBottom(20);
		// first is always one more than a multiple of 5, so breaking the row after each i
		// divisible by 5 gives seven full rows of five.
		int end = first + 35;
		for (int i = first; i < end; i++) {
			String text = i + "";
			// Four-digit numbers use a smaller font.
			int fontSize = text.length() > 3 ? 32 : 40;
			if (i <= cur) {

				UiBuilder.builder.imageGroup("res/cy_com/level_icon1.png").addCell(table).touchable().addListener(levelClick).userObject(i);

				Group group = UiBuilder.builder.getGroup();
				UiBuilder.builder.label(""+i, "res/font/fzltzch.ttf", fontSize).color(darkColor).addTo(group).center();

			} else if (i == cur + 1) {
				if (i > 1600) {//锁定
					UiBuilder.builder.image("res/cy_com/level_icon3.png").addCell(table);
				} else {//当前进度
					UiBuilder.builder.imageGroup("res/cy_com/level_icon2.png").addCell(table).touchable().addListener(levelClick).userObject(i);

					Group group = UiBuilder.builder.getGroup();
					UiBuilder.builder.label(""+i, "res/font/fzltzch.ttf", fontSize).color(darkColor).addTo(group).center();
					// 特效
					UiBuilder.builder.image("res/cy_com/level_effect.png").addTo(group).center();
					// The glow loops forever: 1 s fading out, 1 s hidden, 1 s fading in.
					Action action1 = Actions.forever(Actions.sequence(Actions.fadeOut(1), Actions.delay(1), Actions.fadeIn(1)));
					UiBuilder.builder.addAction(action1);
				}
			} else { // 锁定
				UiBuilder.builder.image("res/cy_com/level_icon3.png").addCell(table);
			}

			if (i % 5 == 0) {
				table.row();
			}
		}
		table.pack();


		// 添加左右两侧箭头
		Panel panel = new Panel(140);
		// The left arrow is dimmed and untouchable on tier 1 and the right arrow on tier 3,
		// matching the bounds in goPrev and goNext.
		UiBuilder.builder.image("res/cy_com/level_arrow1.png").addTo(panel).clickable();
		UiBuilder.builder.onClick(() -> goPrev());
		if (levelType == 1) {
			UiBuilder.builder.untouchable().alpha(0.3f);
		}
		// 标题
		if (levelType == 1) {
			UiBuilder.builder.imageGroup("res/cy_com/level_mode1.png").addTo(panel);
		} else if (levelType == 2) {
			UiBuilder.builder.imageGroup("res/cy_com/level_mode2.png").addTo(panel);
		} else {
			UiBuilder.builder.imageGroup("res/cy_com/level_mode3.png").addTo(panel);
		}
		// The title group is kept so the progress label can sit inside it, under the title.
		Group group = UiBuilder.builder.getGroup();

		UiBuilder.builder.image("res/cy_com/level_arrow2.png").addTo(panel).clickable();
		UiBuilder.builder.onClick(() -> goNext());
		if (levelType == 3) {
			UiBuilder.builder.untouchable().alpha(0.3f);
		}
		UiBuilder.builder.wrap(panel).pack().addTo(table).alignCenterX().offset(0, -90);

		// 进度
		String progress = String.format("(%d/%d)", progressCount, rangeSize);
		UiBuilder.builder.label(progress, "res/font/fzltzch.ttf", 30).color(lightColor).addTo(group).alignCenterX().offset(0, -44);
		return table;
	}


	private void goPrev() {
		Sounds.playClick();
		if (currentHard > 1) showPage(currentHard - 1);
	}

	private void goNext() {
		Sounds.playClick();
		if (currentHard < 3) showPage(currentHard + 1);
	}

	void showPage(int wantHard) {
		// Tables are built once per tier and reused, so a page keeps the progress it showed when
		// it was first built.
		Group page = pageCache.get(wantHard);
		if (page == null) {

			page = buildLevelTable(wantHard);
			pageCache.put(wantHard, page);
		}
		page.clearActions(); // a page shown again before its slide out ended is not removed

		UiBuilder.builder.wrap(page).addTo(this).center();
		// The first page has no old page, so it is only centred. Going to a lower tier, delta is
		// +screenWidth: the old page moves right off screen and is removed, while the new one
		// starts a screen width to the left and moves into the centre. Going higher mirrors this.
		if (currentPage != null) {
			float delta;
			if (currentHard > wantHard) {
				delta = UiBuilder.screenWidth; // 新页从左边出现
			} else {
				delta = -UiBuilder.screenWidth;
			}
			// 旧页移出后删除
			UiBuilder.builder.wrap(currentPage).center().addAction(Actions.sequence(Actions.moveBy(delta, 0, 0.5f), Actions.removeActor()));
			// 新页移到原点
			UiBuilder.builder.wrap(page).offset(-delta, 0).addAction(Actions.sequence(Actions.moveBy(delta, 0, 0.5f)));
		}

		currentPage = page;
		currentHard = wantHard;
	}

	// 返回按钮和标题
	void buildHeader() {
		UiBuilder.builder.image("res/cy_com/dic_back.png").addTo(this).clickable().alignTopLeft().offset(10,-10);
		UiBuilder.builder.onClick(() -> onBack());

		UiBuilder.builder.image("res/cy_com/t_cyxxx.png").addTo(this).alignTopCenter().offset(0,-35);
	}

	private void onBack() {
		Sounds.playClick();
		navigator.back();
	}

}
