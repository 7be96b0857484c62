/*
 * Lists the words in session favorites as a four-column grid of tiles and opens a detail dialog
 * when one is tapped. buildList copies the favorites into a Table, or returns a message group when
 * there are none; each tile group carries a CalveraItemHolder as its user object.
 * itemClickListener reads that holder, gets the record from itemCache or CalveraRepository, and
 * pushes a CalveraDetailDialog with the holder as its CollectListener, so toggling the favorite
 * there dims or restores the tile. Unfavorited tiles stay in the grid; the set of tiles only
 * changes when buildList runs again.
 */
package app.calvera.ui;

import app.calvera.data.ChainRecord;
import app.calvera.data.CalveraRepository;
import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.UiBuilder;
import app.ui.actor.listener.ActorClickListener;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;


/**
 * 成语列表界面
 * <p>
 * 用于展示收藏的成语
 */
public class CalveraListScreen extends BaseScene {

    // 纸张颜色
    static Color paperColor = Color.valueOf("e8d4be");
    static Color redColor = Color.valueOf("991402");
    static Color orangeColor = Color.valueOf("c4763a");

    // 成语列表
    Table itemTable;
    // 列表盒子
    Group listBox;
    // 内容元素
    Actor content;

    /**
     * Maps a word to its record, or to null when the repository had no match, so a missing word is
     * looked up once and later taps go straight to the toast.
     */
    HashMap<String, ChainRecord> itemCache = new HashMap<>();

    ActorClickListener itemClickListener = new ActorClickListener() {
        @Override
        public void onClick(Actor actor) {
            Sounds.playClick();
            CalveraItemHolder wrap = (CalveraItemHolder) actor.getUserObject();
            String cy = wrap.calvera;

            // containsKey rather than get, because a cached null must still count as already
            // looked up.
            if (!itemCache.containsKey(cy)) {
                HashSet<String> calvera = new HashSet<>();
                calvera.add(cy);

                // Loads with a one-word set; if several records come back, only the first is used.
                List<ChainRecord> items = CalveraRepository.load(calvera);
                if (items.isEmpty()) {
                    itemCache.put(cy, null);
                } else {
                    itemCache.put(cy, items.get(0));
                }
            }
            ChainRecord item = itemCache.get(cy);
            if (item != null) {
                // The holder doubles as the dialog's callback, so favorite changes there adjust
                // this tile's alpha.
                navigator.push(new CalveraDetailDialog(item, wrap));
            } else {
                UiBuilder.toast.show("本地词典中找不到成语：" + cy);
            }
        }
    };

    @Override
    public void build() {
        // 背景
        {
            UiBuilder.UiFactory.image("white")
                    .addTo(this)
                    .noTouch()
                    .color(paperColor)
                    .fillParent();
        }
        // 返回
        {
            UiBuilder.UiFactory.image("res/cy_com/dic_back.png")
                    .addTo(this)
                    .clickable()
                    .topLeft()
                    .offset(10, -10);
            UiBuilder.UiFactory.onClick((() -> closeScreen()));
        }
        // 标题
        {
            UiBuilder.UiFactory.image("res/cy_com/dic_title.png")
                    .addTo(this)
                    .topCenter()
                    .offset(0, -35);
        }
        Actor title = UiBuilder.UiFactory.getActor();
        // 标题下方的占位
        {
            navigator.adjustTop(title);

            // Spacer whose height is the adjusted title position minus 80; listBox picks up this
            // group, and the list is pinned to its top-left.
            UiBuilder.UiFactory.newGroup()
                    .size(getWidth(), title.getY() - 80)
                    .addTo(this);
        }

        // 收藏列表
        listBox = UiBuilder.UiFactory.getGroup();
        {
            Actor listView = buildList();
            content = listView;

            UiBuilder.UiFactory.with(listView)
                    .addTo(listBox)
                    .topLeft();
        }
    }

    private void closeScreen() {
        Sounds.playClick();
        navigator.back();
    }

    Actor buildList() {
        // Copied into an array, so the grid reflects the favorites as of this call.
        ArrayList<String> itemSet = session.favorites.items;
        String[] items = new String[itemSet.size()];
        itemSet.toArray(items);

        if (items.length == 0) {
            String msg = "您还没有收藏过成语，\n关卡中收集的成语会显示在这里。";
            Group root = UiBuilder.UiFactory.newGroup()
                    .size(getWidth(), 500)
                    .getGroup();
            {
                UiBuilder.UiFactory.label(msg, "res/font/fzltzch.ttf", 32)
                        .color(orangeColor)
                        .addTo(root)
                        .centerInParent();
            }
            return root;
        }

        itemTable = new Table();
        itemTable.top();
        itemTable.defaults()
                .spaceRight(10)
                .spaceBottom(20);

        for (int i = 0; i < items.length; i++) {
            String itemString = items[i];

            // Starts a new row before items 0, 4, 8 and so on: nine favorites give rows of 4, 4
            // and 1.
            if (i % 4 == 0) {
                itemTable.row();
            }

            UiBuilder.UiFactory.imageGroup("res/cy_com/dic_item_bg.png")
                    .addToTable(itemTable)
                    .clickable()
                    .addListener(itemClickListener);

            // The tile background group just built; the holder constructor stores itself as its
            // user object, which the click listener reads back.
            Group itemView = UiBuilder.UiFactory.getGroup();
            CalveraItemHolder holder = new CalveraItemHolder(itemView);
            holder.calvera = itemString;

            UiBuilder.UiFactory.label(itemString, "res/font/fzltzch.ttf", 32)
                    .color(redColor)
                    .addTo(itemView)
                    .center();
        }

        UiBuilder.UiFactory.with(itemTable)
                .pack();

        return itemTable;
    }

    /**
     * 成语列表持有者
     * 收藏状态变化时调整列表项的透明度
     */
    private static class CalveraItemHolder implements CollectListener {

        /**  包含的盒子 */
        Group box;
        /**  绑定的成语 */
        String calvera;

        public CalveraItemHolder(Group root) {
            box = root;
            root.setUserObject(this);
        }

        @Override
        public void onCollectChanged(boolean isCollect) {
            // Favorited tiles are fully opaque; unfavorited ones drop to half alpha.
            if (isCollect) {
                box.getColor().a = 1;
            } else {
                box.getColor().a = 0.5f;
            }
        }
    }
}
