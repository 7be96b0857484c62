/*
 * Tracks progress across a 3x3 table of banner slots. cursor names the slot the next solved idiom
 * fills, and hitIndexes lists the slots that hold a spinning gold coin. IdiomGameScreen calls
 * advance after each correct word, showBanner once the word's label appears, rollback for an undo
 * and reset when all nine slots are used. animateHits places each coin and stores it as its cell's
 * user object. advance reads that object back, flies the coin to the gold label and then credits
 * the wallet.
 */
package app.endless;

import app.ui.UiBuilder;

import com.badlogic.gdx.C;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.IntArray;

class BannerTrack {

    Table table;
    int cursor = 0;
    IntArray hitIndexes = new IntArray(3);

    IdiomGameScreen screen;

    public BannerTrack(Table table, IdiomGameScreen s) {
        this.table = table;
        screen = s;

        // Child indexes run row by row over three columns, so 2, 5 and 8 are the right-hand slot
        // of each row.
        hitIndexes.add(2, 5, 8);

    }

    Group currentBanner() {
        return (Group) table.getChild(cursor);
    }

    /**
     * The hit is checked before the cursor moves, so a coin pays out when its own slot is filled.
     * The cursor stops at the child count: with nine slots it rests at 9, which checkNextRound
     * takes as the signal to reset.
     */
    void advance() {
        boolean hit = hitIndexes.contains(cursor);
        if (hit) {
            screen.coins += C.cywj_award;
            hitIndexes.removeValue(cursor);
            Group banner = currentBanner();

            // Only slots listed in hitIndexes got a user object from animateHits, and this read
            // happens only for such a slot.
            Actor image = (Actor) banner.getUserObject();
            // The origin is converted to table coordinates before the image is re-parented,
            // because afterwards its local position is read against the table; setPosition
            // places the corner, so the origin is taken off again.
            Vector2 xy1 = image.localToAscendantCoordinates(table, new Vector2(image.getOriginX(), image.getOriginY()));
            UiBuilder.factory.wrap(image).addTo(table).setPosition(xy1.x - image.getOriginX(), xy1.y - image.getOriginY());

            Vector2 xy2 = screen.goldLabel.localToActorCoordinates(table, new Vector2());
            xy2.add(-20, -5);

            // showReward runs 1.2 s after the hit: a 0.5 s wait, a 0.5 s flight and a 0.2 s pause.
            // The flying image is removed afterwards.
            Action action = Actions.sequence(
                    Actions.delay(0.5f),
                    Actions.moveTo(xy2.x, xy2.y, 0.5f),
                    Actions.delay(0.2f),
                    Actions.run(this::showReward),
                    Actions.removeActor()
            );
            image.addAction(action);

        }
        if (cursor < table.getChildren().size) cursor ++;
    }

    /**
     * The wallet is credited here, when the coin lands, not in advance. closeDialog is called
     * before the reward dialog is pushed.
     */
    private void showReward() {
        int award = C.cywj_award;
        screen.session.wallet.coins.add(award);
        screen.navigator.closeDialog();
        GoldRewardDialog window = new GoldRewardDialog(award);
        screen.navigator.push(window);

    }

    // 撤销回来
    void rollback() {
        // Steps back onto the last filled slot and keeps only its first child, dropping the idiom
        // label and the banner image added on top of it.
        cursor --;
        Group banner = currentBanner();
        Actor bg = banner.getChild(0);
        banner.clearChildren();
        banner.addActor(bg);

        Action action = Actions.sequence(
                Actions.scaleTo(0.9f, 0.9f, 0.1f),
                Actions.scaleTo(1.05f, 1.05f, 0.1f),
                Actions.scaleTo(1.0f, 1.0f, 0.1f)
        );
        banner.addAction(action);
    }

    /**
     * The image goes to z-index 1, above the slot's base child and below the idiom label added
     * just before, which leaves the children ordered base, image, label.
     */
    void showBanner(Group banner) {
        UiBuilder.factory.image("res/cy_wujin/banner1.png")
                .addTo(banner).zIndex(1);

        Action action = Actions.sequence(
                Actions.scaleTo(0.9f, 0.9f, 0.1f),
                Actions.scaleTo(1.05f, 1.05f, 0.1f),
                Actions.scaleTo(1.0f, 1.0f, 0.1f)
        );
        banner.addAction(action);
    }

    void reset() {
        // To reach 9 the cursor must pass slots 2, 5 and 8, so each was removed by advance; this
        // restores the coins for the new table.
        hitIndexes.add(2, 5, 8);

        // 换一个表格出来 从右边平滑过来
        Table oldTable = table;
        // The board lays out its children, so the old table leaves it for the screen, where it
        // slides away, and the new one is laid out in its slot before it slides in.
        WidgetGroup board = (WidgetGroup) oldTable.getParent();
        int slot = oldTable.getZIndex();
        Vector2 xy = oldTable.localToActorCoordinates(screen, new Vector2());
        screen.addActor(oldTable);
        oldTable.setPosition(xy.x, xy.y);
        Action action = Actions.sequence(
                Actions.moveBy(-UiBuilder.screenWidth, 0, 0.5f, Interpolation.sineOut),
                Actions.removeActor()
        );
        oldTable.addAction(action);

        Table table = new Table();
        table.defaults().spaceRight(18).spaceBottom(25);
        for (int i = 0; i < 3; i++) {
            table.row();
            for (int j = 0; j < 3; j++) {
                UiBuilder.factory.sprite("res/cy_wujin/banner2.png").inTable(table).visible(true);
            }
        }
        // validate has the board lay out the new table in the old table's slot first. The offset
        // below is then added to that position, and the slide brings the table back to it.
        UiBuilder.factory.wrap(table).pack();
        board.addActorAt(slot, table);
        board.validate();

        // Must be set before animateHits, which reads the coin cells from this.table.
        this.table = table;

        Action action1 = Actions.moveBy(-UiBuilder.screenWidth, 0, 0.5f, Interpolation.sineOut);
        UiBuilder.factory.offset(UiBuilder.screenWidth, 0).runAction(action1);

        animateHits();

        cursor = 0;
    }


    void animateHits() {
        // Each coin's fade-in starts half a second after the previous one: for slots 2, 5 and 8
        // the delays are 1.0, 1.5 and 2.0 s.
        int delayIncr = 0;
        for (int x : hitIndexes.toArray()) {
            Group cell = (Group) table.getChild(x);
            UiBuilder.factory.image("res/cy_com/gold52.png").addTo(cell).center();
            cell.setUserObject(UiBuilder.factory.lastActor());

            Action action = Actions.sequence(
                    Actions.scaleTo(0.1f, 1f, 0.5f),
                    Actions.scaleTo(1f, 1f, 0.5f)
            );
            // Squeezing the width to 0.1 and back, forever, makes the coin look as if it spins.
            action = Actions.forever(action);
            UiBuilder.factory.runAction(action);

            Action action1 = Actions.delay(1f + delayIncr * 0.5f, Actions.fadeIn(0.5f));
            UiBuilder.factory.alphaTo(0).runAction(action1);

            delayIncr ++;
        }
    }
}
