/*
 * Shows level buttons for one difficulty tier at a time, 35 per page, with arrows to step between
 * the three tiers. build() opens the tier stored in the progress record. showPage builds each
 * tier's table once through buildTable, keeps it in pages and slides it in while the previous page
 * slides out. Tapping an unlocked button stores its number as the current level and replaces this
 * screen with the game scene.
 */
package app.fenronor;

import static app.ui.UiBuilder.screenWidth;
import static app.ui.UiBuilder.ui;

import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.layout.Panel;
import app.game.Sounds;
import app.game.scene.BaseScene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntMap;

class LevelSelectScreen extends BaseScene {

	/**
	 * Tier shown now, from 1 to 3; it is 0 until the first showPage.
	 */
	int hard;

	int total;

	int span;

	Group previousPage;
	Color titleColor = Color.valueOf("7cf2d0");
	Color numberColor = Color.valueOf("aa3912");

	IntMap<Group> pages = new IntMap<>(3);

	@Override
	public void build() {
		ui.image("res/cy_begin/cybg1.jpg").addTo(this).stretch();

		ui.background().addTo(this).stretch();

		addBackButton();

		showPage(session.progressScreen.mode);
	}

	/**
	 * Picks a window of 35 levels (7 rows of 5) within the tier so the player's next level is
	 * visible. max is the number of levels done in the tier. Below 20 the window starts at the
	 * tier's first level, above span-20 it shows the tier's last 35, and otherwise it starts three
	 * rows above the row of the last finished level. Example: tier 1 with 47 done gives 47/5 = 9,
	 * so s is (9-3)*5+1 = 31 and the page shows 31 to 65.
	 */
	Table buildTable(int hard) {

		int s = 1;
		int d = 1;
		int e = 0;
		int st = 0;
		// 关卡范围
		if (hard == 1) {
			e = session.progressScreen.bestHard1;
			st = 0;
			d = FenronorLevel.easyEnd - st;
			span = d;

			int max = e - st;
			if (max / 5 <= 3) {
				s = 1;
			} else if (max > d - 20) {
				d -= 35;
				s = d + 1;
			} else {
				s = ((max / 5) - 3) * 5 + 1;
			}
		} else if (hard == 2) {
			st = FenronorLevel.easyEnd;
			e = session.progressScreen.bestHard2;
			d = FenronorLevel.midEnd - st;
			span = d;
			int max = e - st;
			if (max / 5 <= 3) {
				s = 1;
			} else if (max > d - 20) {
				d -= 35;
				s = d + 1;
			} else {
				s = ((max / 5) - 3) * 5 + 1;
			}
		} else {
			st = FenronorLevel.midEnd;
			e = session.progressScreen.bestHard3;
			d = FenronorLevel.hardEnd - st;
			span = d;
			int max = e - st;
			if (max / 5 <= 3) {
				s = 1;
			} else if (max > d - 20) {
				d -= 35;
				s = d + 1;
			} else {
				s = ((max / 5) - 3) * 5 + 1;
			}
		}
		total = e - st;
		// Tier starts are multiples of 5, so every window start is one more than a multiple of 5
		// and the i % 5 row breaks fall at the ends of rows.
		s += st;

		Table table = new Table();
		table.defaults().spaceRight(22).spaceBottom(20);
		int s2 = s + 35;
		for (int i = s; i < s2; i++) {
			String s_num = i + "";
			int font = 40;
			if (s_num.length() > 3) {
				font = 32;
			}
			if (i <= e) {
				ui.sprite("res/cy_com/level_icon1.png").addToTable(table).pressable()
						.onTap(levelClick).userObject(i);
				Group group = ui.lastGroup();
				ui.label(i + "", "res/font/fzltzch.ttf", font).color(numberColor)
						.addTo(group).center();
			} else if (i == (e + 1)) {
				if (i > FenronorLevel.hardEnd) {
					ui.image("res/cy_com/level_icon3.png").addToTable(table);
				} else {
					ui.sprite("res/cy_com/level_icon2.png").addToTable(table)
							.pressable().onTap(levelClick).userObject(i);
					Group group = ui.lastGroup();
					ui.label(i + "", "res/font/fzltzch.ttf", font)
							.color(numberColor).addTo(group).center();
					ui.image("res/cy_com/level_effect.png").addTo(group).center();
					Action action = Actions.forever(Actions.sequence(Actions.fadeOut(1),
							Actions.delay(1), Actions.fadeIn(1)));
					ui.animate(action);
				}

			} else {
				ui.image("res/cy_com/level_icon3.png").addToTable(table);
			}
			if (i % 5 == 0) {
				table.row();
			}
		}

		table.pack();
		Panel vg = new Panel(140);

		ui.image("res/cy_com/level_arrow1.png").addTo(vg).clickable();
		ui.onClick(() -> prevPage());
		// The left arrow is dimmed and untouchable on the first tier, and the right arrow on the
		// third.
		if (hard == 1) {
			ui.untouchable().alpha(.3f);
		}

		if (hard == 1) {
			ui.sprite("res/cy_com/level_mode1.png").addTo(vg);
		} else if (hard == 2) {
			ui.sprite("res/cy_com/level_mode2.png").addTo(vg);
		} else {
			ui.sprite("res/cy_com/level_mode3.png").addTo(vg);
		}

		Group group = ui.lastGroup();
		ui.image("res/cy_com/level_arrow2.png").addTo(vg).clickable();
		ui.onClick(() -> nextPage());
		if (hard == 3) {
			ui.untouchable().alpha(.3f);
		}

		ui.wrap(vg).pack().addTo(table).centerX().offset(0, -90);

		String countText = String.format("(%d/%d)", total, span);
		ui.label(countText, "res/font/fzltzch.ttf", 30).color(titleColor).addTo(group)
				.centerX().offset(0, -44);
		return table;
	}

	private void prevPage() {
		Sounds.playClick();
		if (hard > 1) showPage(hard - 1);
	}

	private void nextPage() {
		Sounds.playClick();
		if (hard < 3) showPage(hard + 1);
	}

	ActorClickListener levelClick = new ActorClickListener(1000) {
		@Override
		public void onClick(Actor actor) {
			Sounds.playClick();
			Integer level = (Integer) actor.getUserObject();
			FenronorLevel.setCurrent(level);
			LevelSelectScreen.this.navigator.replace(new FenroNorScene());
		}
	};

	/**
	 * The slide direction comes from comparing with the old this.hard, which is updated only at
	 * the end. Going to a lower tier moves both pages right by one screen width, and going higher
	 * moves them left; the incoming page starts one width off on the opposite side.
	 */
	void showPage(int hard) {
		Group table = pages.get(hard);
		if (table == null) {
			table = buildTable(hard);
			pages.put(hard, table);
		}
		table.clearActions(); // a table shown again before its slide out ended is not removed
		ui.wrap(table).addTo(this).center();
		if (previousPage != null) {
			float d;
			if (this.hard > hard) {
				d = screenWidth;
			} else {
				d = -screenWidth;
			}
			float duration = .5f;
			Action action = Actions.sequence(Actions.moveBy(d, 0, duration), Actions.removeActor());
			ui.wrap(previousPage).center().animate(action);
			Action slideIn = Actions.sequence(Actions.moveBy(d, 0, duration));
			ui.wrap(table).offset(-d, 0).animate(slideIn);
		}
		previousPage = table;
		this.hard = hard;
	}

	void addBackButton() {
		ui.image("res/cy_com/dic_back.png").addTo(this).clickable().alignTopLeft()
				.offset(10, -10);
		ui.onClick(() -> goBack());
		ui.image("res/cy_com/t_sctk.png").addTo(this).alignTop().offset(0, -35);
	}

	private void goBack() {
		Sounds.playClick();
		navigator.back();
	}

}
