/*
 * Shows a tier-by-tier level picker. build opens the tier stored in session.levelProgress,
 * buildLevelTable makes a 35-cell page around that tier's best level with arrows and a progress
 * label, and showHard caches pages and slides between them. Tapping an open cell stores its number
 * as IdiomLevel's current level and replaces this screen with LevelScreen.
 */
package app.level;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.layout.Panel;

import app.ui.UiBuilder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntMap;

/**
 * 选择关卡的菜单
 */
class LevelSelectScreen extends BaseScene {

    Color colorGreen = Color.valueOf("7cf2d0");

    Color colorRed = Color.valueOf("aa3912");

    /**
     * Page shown now; showHard slides it away when another tier is chosen.
     */
    Group currentGroup;

    /**
     * Tier of currentGroup, 1 to 3, which the arrows step and which picks the slide direction.
     */
    int currentHard;

    IntMap<Group> groupCache = new IntMap<>(3);

    /**
     * hardProgress and hardSize are set by each buildLevelTable call and read by that call's
     * progress label.
     */
    int hardProgress;

    int hardSize;

    @Override
    public void build() {
        //背景
        UiBuilder.factory.image("res/cy_begin/cybg1.jpg").addTo(this).fill();
        UiBuilder.factory.dimLayer().addTo(this).fill();

        //顶部条
        buildTopBar();

        //显示当前难度的关卡
        int hard = session.levelProgress.tier;
        showHard(hard);
    }

    Table buildLevelTable(int hard) {
        int hard_best, hard_start, hard_end;
        int level_start;
        int perRow = 5;
        //每页显示35关，起始关卡随已完成的进度后移
        if (hard == 1) {
            hard_best = session.levelProgress.bestLow;
            hard_start = 0;
            hard_end = 1200 - hard_start;
            hardSize = hard_end;
            int diff = hard_best - hard_start;
            int window = diff / perRow;
            if (window <= 3) {
                level_start = 1 + hard_start;
            } else {
                if (diff > hard_end - 20) {
                    level_start = hard_end - perRow * 7 + 1 + hard_start;
                } else {
                    level_start = (window - 3) * perRow + 1 + hard_start;
                }
            }
        } else if (hard == 2) {
            hard_best = session.levelProgress.bestMid;
            hard_start = 1200;
            hard_end = 2400 - hard_start;
            hardSize = hard_end;
            int diff = hard_best - hard_start;
            int window = diff / perRow;
            if (window <= 3) {
                level_start = 1 + hard_start;
            } else {
                if (diff > hard_end - 20) {
                    level_start = hard_end - perRow * 7 + 1 + hard_start;
                } else {
                    level_start = (window - 3) * perRow + 1 + hard_start;
                }
            }
        } else {
            hard_best = session.levelProgress.bestHigh;
            hard_start = 2400;
            hard_end = 3600 - hard_start;
            hardSize = hard_end;
            int diff = hard_best - hard_start;
            int window = diff / perRow;
            if (window <= 3) {
                level_start = 1 + hard_start;
            } else {
                if (diff > hard_end - 20) {
                    level_start = hard_end - perRow * 7 + 1 + hard_start;
                } else {
                    level_start = (window - 3) * perRow + 1 + hard_start;
                }
            }
        }
        hardProgress = hard_best - hard_start;
        int level_end = level_start + 35;
        Table core = new Table();
        core.defaults().spaceRight(22).spaceBottom(20);
        // Every branch starts one past a multiple of 5, so the row break at each multiple of 5
        // gives seven rows of five.
        for (int i = level_start; i < level_end; i++) {
            String s_num = "" + i;
            int fontSize;
            // Four-digit numbers use the smaller font.
            if (s_num.length() > 3) {
                fontSize = 32;
            } else {
                fontSize = 40;
            }
            // Cleared levels and the one after the best are tappable and carry their number as
            // userObject, and the next one also gets a looping fade on its glow. A later level, or
            // a next level past 3600, is a locked icon.
            if (i <= hard_best) {
                UiBuilder.factory.imageGroup("res/cy_com/level_icon1.png").addToTable(core).pressable().listener(levelClick).userObject(i);
                Group box = UiBuilder.factory.lastGroup();
                UiBuilder.factory.label("" + i, "res/font/fzltzch.ttf", fontSize).color(colorRed).addTo(box).alignCenter();
            } else if (i == hard_best + 1) {
                if (i > 3600) {
                    UiBuilder.factory.image("res/cy_com/level_icon3.png").addToTable(core);
                } else {
                    UiBuilder.factory.imageGroup("res/cy_com/level_icon2.png").addToTable(core).pressable().listener(levelClick).userObject(i);
                    Group box = UiBuilder.factory.lastGroup();
                    UiBuilder.factory.label("" + i, "res/font/fzltzch.ttf", fontSize).color(colorRed).addTo(box).alignCenter();
                    UiBuilder.factory.image("res/cy_com/level_effect.png").addTo(box).alignCenter();
                    Action action = Actions.forever(Actions.sequence(Actions.fadeOut(1), Actions.delay(1), Actions.fadeIn(1)));
                    UiBuilder.factory.action(action);
                }
            } else {
                UiBuilder.factory.image("res/cy_com/level_icon3.png").addToTable(core);
            }
            if (i % 5 == 0) {
                core.row();
            }
        }
        core.pack();
        Panel panel = new Panel(140);
        UiBuilder.factory.image("res/cy_com/level_arrow1.png").addTo(panel).clickable();
        UiBuilder.factory.onClick(this::selectPrevious);
        // The left arrow is dimmed and untouchable on tier 1, the right one on tier 3;
        // selectPrevious and selectNext also check the range.
        if (hard == 1) {
            UiBuilder.factory.untouchable().alpha(0.3f);
        }
        if (hard == 1) {
            UiBuilder.factory.imageGroup("res/cy_com/level_mode1.png").addTo(panel);
        } else if (hard == 2) {
            UiBuilder.factory.imageGroup("res/cy_com/level_mode2.png").addTo(panel);
        } else {
            UiBuilder.factory.imageGroup("res/cy_com/level_mode3.png").addTo(panel);
        }
        Group box = UiBuilder.factory.lastGroup();
        UiBuilder.factory.image("res/cy_com/level_arrow2.png").addTo(panel).clickable();
        UiBuilder.factory.onClick(this::selectNext);
        if (hard == 3) {
            UiBuilder.factory.untouchable().alpha(0.3f);
        }
        UiBuilder.factory.wrap(panel).pack().addTo(core).alignCenterX().offset(0, -90);

        // Progress is the best minus the tier start out of 1200, for example (47/1200), placed
        // inside the tier badge.
        String s = String.format("(%d/%d)", hardProgress, hardSize);
        UiBuilder.factory.label(s, "res/font/fzltzch.ttf", 30).color(colorGreen).addTo(box).alignCenterX().offset(0, -44);

        return core;
    }

    private void selectPrevious() {
        Sounds.playClick();
        if (currentHard > 1) showHard(currentHard - 1);
    }

    private void selectNext() {
        Sounds.playClick();
        if (currentHard < 3) showHard(currentHard + 1);
    }

    /**
     * Pages are built once per tier and reused from groupCache. When a page is already shown, the
     * old one slides out and the new one slides in from the opposite side over 0.5 s. The old page
     * is removed when its slide ends, unless it is shown again first. On the first call nothing
     * slides.
     */
    void showHard(int hard) {
        Group table = groupCache.get(hard);
        if (table == null) {
            table = buildLevelTable(hard);
            groupCache.put(hard, table);
        }
        table.clearActions();
        UiBuilder.factory.wrap(table).addTo(this).alignCenter();
        if (currentGroup != null) {
            float mv;
            // Going to a lower tier moves both pages right by one screen width, the new page
            // starting a screen to the left and ending centred; going higher mirrors this.
            if (currentHard > hard) {
                mv = UiBuilder.screenWidth;
            } else {
                mv = -UiBuilder.screenWidth;
            }
            Action action1 = Actions.sequence(Actions.moveBy(mv, 0, 0.5f), Actions.removeActor());
            UiBuilder.factory.wrap(currentGroup).alignCenter().action(action1);

            Action action2 = Actions.sequence(Actions.moveBy(mv, 0, 0.5f));
            UiBuilder.factory.wrap(table).offset(-mv, 0).action(action2);
        }
        currentGroup = table;
        currentHard = hard;
    }

    void buildTopBar() {
        //返回按钮
        UiBuilder.factory.image("res/cy_com/dic_back.png").addTo(this).clickable().alignTopLeft().offset(10, -10);
        UiBuilder.factory.onClick(this::openHome);
        //标题
        UiBuilder.factory.image("res/cy_com/t_cytzjl.png").addTo(this).alignTop().offset(0, -35);
    }

    private void openHome() {
        Sounds.playClick();
        navigator.back();
    }

    /**
     * Reads the level number buildLevelTable stored as the cell's userObject. Locked cells are
     * plain images with no listener, so only cleared and next levels reach here.
     */
    ActorClickListener levelClick = new ActorClickListener(1000) {
        @Override
        public void onClick(Actor target) {
            Sounds.playClick();
            Integer level = (Integer) target.getUserObject();
            IdiomLevel.setCurrentLevel(level);
            navigator.replace(new LevelScreen());
        }
    };

}
