/*
 * Shows a scrollable list of chain records, each row with the word, an explanation cut to 74
 * characters, and an icon for adding the word to session favorites. The two-argument constructor
 * fills in missing explanations from CalveraRepository before build runs. build draws the
 * background, the back button and the title, then either an empty-list message or one tappable row
 * per record. The rows sit in a padded vertical container inside a scroll pane that is sized to
 * fit below the back button. Tapping a row pushes a CalveraDetailDialog for that record.
 */
package app.calvera.ui;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.calvera.data.ChainRecord;
import app.calvera.data.CalveraRepository;
import app.ui.UiBuilder;
import app.ui.UiBuilder.UiFactory;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.layout.TextPadding;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.HashSet;
import java.util.List;


public class CyDictionaryScene extends BaseScene {
	static Color lightColor = Color.valueOf("e8d4be");
	static Color redColor = Color.valueOf("991402");
	static Color brownColor = Color.valueOf("c4763a");
	List<ChainRecord> cyItems;

	public CyDictionaryScene(List<ChainRecord> cy_list) {
		cyItems = cy_list;
	}

	/**
	 * @param cy_list 词列表
	 * @param needLoad 是否需要加载完成
	 */
	public CyDictionaryScene(List<ChainRecord> cy_list, boolean needLoad) {
		// Only words whose explanation is null are collected, and a set is used so that a repeated
		// word is requested once.
		HashSet<String> needs = new HashSet<>();
		for (ChainRecord item : cy_list) {
			if (item.explanation == null) {
				needs.add(item.word);
			}
		}
		if(needs.size() > 0){
			UiBuilder.toast("本关成语，需要加载。");
			List<ChainRecord> loaded = CalveraRepository.load(needs);
			for (ChainRecord item : loaded) {
				for (ChainRecord m : cy_list) {
					// Each loaded record is merged into the first entry with the same word only,
					// because of the break; a later duplicate of that word keeps its null
					// explanation.
					if (m.word.equals(item.word)) {
						m.merge(item);
						break;
					}
				}
			}
		}
		cyItems = cy_list;
	}

	@Override
	public void build() {
		// 背景底色
		UiFactory.image("white").addTo(this).fillWidth().color(lightColor).fill();
		// 返回按钮
		UiFactory.image("res/cy_com/dic_back.png")
				.addTo(this).clickable().alignTopLeft().offset(10, -10);
		UiFactory.onClick(()->onBack());
		// The back button is kept so the scroll pane can be placed 10 below it and its height
		// measured from it.
		Actor back = UiFactory.takeActor();
		// 关卡标题
		UiFactory.image("res/cy_com/dic_level_title.png")
				.addTo(this).alignTop().offset(0, -35);
		// 如果没成语提示文字
		if(cyItems.size()==0){
			String s = "您尚未在本关中找到成语";
			UiFactory.text(s, "res/font/fzltzch.ttf", 32)
					.color(brownColor).addTo(this).alignCenter();
			// Returning here skips the listener, rows and scroll pane, so an empty list shows only
			// the background, back button, title and this message.
			return;
		}
		ActorClickListener click = new ActorClickListener() {
			@Override
			public void onClick(Actor target) {
				Sounds.playClick();
				// The user object is the record attached to the row by setData when the row was
				// built.
				ChainRecord item = (ChainRecord) target.getUserObject();
				CalveraDetailDialog window = new CalveraDetailDialog(item, true);
				navigator.push(window);
			}

		};
		TextPadding vg = new TextPadding(5);
		// 循环项目
		for (ChainRecord cyItem : cyItems) {
			UiFactory.bgImage("res/cy_com/dic_level_item.png")
					.addTo(vg).alignRight().listen(click).setData(cyItem);
			// 组合
			Group box = UiFactory.lastGroup();
			String name = cyItem.word;
			// 内容超过74字则截断
			String cont = cyItem.explanation;
			// Example: a 100-character explanation becomes its first 74 characters plus "...", 77
			// in all; a null explanation is passed to text unchanged.
			if (cont != null && cont.length() > 74) {
				cont = cont.substring(0, 74) + "...";
			}
			// 左上角
			UiFactory.text(name, "res/font/fzltzch.ttf", 30)
					.color(redColor).addTo(box).alignTopLeft().offset(55, -40);
			Actor title = UiFactory.takeActor();
			// 内容
			UiFactory.text(cont, "res/font/fzltzch.ttf", 24).color(brownColor).addTo(box);
			UiFactory.takeLabel().setWrap(true);
			UiFactory.align(10)
					.size(606, 110).alignTopLeft().offset(50, -90);
			// 已收藏显示已添加，否则显示加号
			if (session.favorites.contains(name)) {
				UiFactory.image("res/cy_com/dic_have_add.png").addTo(box);
			} else {
				// 添加图标
				UiFactory.image("res/cy_com/dic_add.png")
						.addTo(box).clickable().setData(name);
				// 点击
				UiFactory.listen(new ActorClickListener() {
					@Override
					public void onClick(Actor target) {
						Sounds.playClick();
						// The tap only collects: the row under the icon must not also open the detail.
						target.getStage().cancelTouchFocusExcept(this, target);
						String cy = (String) target.getUserObject();
						// 添加
						session.favorites.add(cy);
						// The collected icon is inserted next to the add icon before that icon is
						// removed, so the row shows the new state without being rebuilt.
						UiFactory.image("res/cy_com/dic_have_add.png")
								.addTo(target.getParent()).placeAfter(target, 8);
						target.remove();
						navigator.toast("已添加");
					}

				});
			}
			// 左上角，如果有徽标则同行，但高度一样
			UiFactory.select(UiFactory.takeActor()).alignY(title).rightOf(title, 30);
		}
		// 按内容定尺寸
		UiFactory.select(vg).pack();
		// 后退按钮的其实位置
		float h = back.getY() - 10;
		// Example: a back button at y 1200 gives 1190; a list packed to 800 caps it at 800, so a
		// short list gets a pane no taller than its content.
		if (h > vg.getHeight()) {
			h = vg.getHeight();
		}
		UiFactory.scroll(vg).addTo(this)
				.size(vg.getWidth(), h).alignBottom().alignBelow(back, 10);
	}

	private void onBack() {
		Sounds.playClick();
		navigator.back();
	}
}
