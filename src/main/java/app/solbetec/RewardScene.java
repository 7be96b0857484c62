/*
 * Runs the win screen that SolbetecScene pushes: a grid of six pulsing packets, a single pick,
 * then a coin award. A tap on any packet goes through redPacketListener to onPacketTapped. That
 * method fades the rest of the screen, draws a random value from C.solbetec_award and flies a
 * RedPacket from the tapped spot to the centre. The RedPacket offers OK, which adds the coins to
 * session.wallet and returns to MainScreen, or a rewarded ad that doubles the amount once.
 */
package app.solbetec;

import app.calvera.ui.MainScreen;
import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.UiBuilder.UiFactory;
import app.ui.actor.ActorHelper;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.layout.Panel;

import com.badlogic.gdx.C;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Random;

/**
 * Win screen with a 3×2 grid of red packets. Tapping one draws a random coin award from
 * C.solbetec_award.
 */
class RewardScene extends BaseScene {

	@Override
	public void build() {
		// play sound
		Sounds.playFile("win.mp3");

		// build elements

		UiFactory.blackScreen().addTo(this).fillParent();
		UiFactory.image("res/cy_solbetec/t_success.png").addTo(this).at(173, 1078);
		UiFactory.image("res/cy_solbetec/jiangbei.png").addTo(this).at(212, 840);
		UiFactory.image("res/cy_solbetec/t_chouqu.png").addTo(this).at(151, 760);

		Table table = new Table();
		table.defaults().padRight(60).padBottom(50);
		for (int i = 0; i < 3; i++) {
			table.row();
			for (int j = 0; j < 2; j++) {
				Image img = UiFactory.image("res/cy_solbetec/hongbao.png").toImage();
				UiFactory.wrapImage(img)//
						.inTable(table).pressable().onClick(redPacketListener);

				// 添加一个外发光

				Group gBox = UiFactory.lastGroup();
				// The glow sits over the packet but takes no touch, so taps still reach the
				// pressable packet group underneath.
				UiFactory.image("res/cy_solbetec/hongbao_g3.png").addTo(gBox).center().noTouch();
				// The pulse shrinks the packet image to 0.8 and back to 1, taking 2 s per cycle,
				// and repeats forever on the image rather than on its glow.
				Action action = Actions.sequence(//
						Actions.scaleTo(0.8f, 0.8f, 1.0f)//
						, Actions.scaleTo(1, 1, 1f)//
				);
				action = Actions.forever(action);
				img.addAction(action);
			}
		}
		UiFactory.wrap(table).pack().addTo(this).at(73, 57);

	}

	ActorClickListener redPacketListener = new ActorClickListener(1000) {
		@Override
		public void onClick(Actor actor) {
			Sounds.playFile("pick.mp3");
			onPacketTapped((Group) actor);
		}
	};

	/**
	 * After 2s, every child except the first (the black screen) fades out over 1s, and none of them
	 * takes another tap. The new packet is added after this loop, so it stays visible and
	 * touchable. The tapped packet is removed outright.
	 */
	void onPacketTapped(Group tapped) {
		int c = 0;
		for (Actor actor : getChildren()) {
			if (c++ != 0) {
				Action action = Actions.delay(2, Actions.fadeOut(1));
				actor.addAction(action);
				ActorHelper.disableTouch(actor);
			}
		}

		// 随机抽取一种奖励
		Random r = new Random();
		// nextInt(length) gives an index from 0 to length - 1, so each award entry is equally
		// likely. With an empty award array, nextInt would throw.
		int index = r.nextInt(C.solbetec_award.length);
		int bonus = C.solbetec_award[index];
		RedPacket packet = new RedPacket(bonus);
		UiFactory.wrap(packet).addTo(this).center();
		// The centred position is read before the packet is moved onto the tapped packet. The bump
		// sequence then flies it back here: a 1 s swingOut grow from scale 0, then a 0.7 s move to
		// the centre.
		Vector2 pos = ActorHelper.positionOf(packet);

		Action bumpAction = Actions.sequence(//
				Actions.scaleTo(1, 1, 1f, Interpolation.swingOut)//
				, Actions.moveTo(pos.x, pos.y, 0.7f, Interpolation.sineOut)//
		);
		UiFactory.wrap(packet).moveFrom(tapped).scaleIn(0).runAction(bumpAction);
		tapped.remove();
	}

	static Color rewardColor = Color.valueOf("fd6b29");

	private class RedPacket extends Group {
		int amount;
		Label amountLabel;
		Actor okButton;
		Actor adButton;
		{
			// Transform has to be on for this Group's own scale actions to affect how its children
			// are drawn.
			setTransform(true);
		}

		public RedPacket(int n) {
			amount = n;
			UiFactory.image("res/cy_solbetec/hongbao_bg.png").addTo(this).at(0, 0);
			// Packing right after the background sizes the group to that background, so the later
			// center, centerX and pinBottom calls lay out against its bounds.
			UiFactory.wrap(this).pack();
			UiFactory.image("res/cy_com/gold126.png").addTo(this).center();

			// 底部显示
			{
				Actor icon = UiFactory.lastActor();
				String text = String.format("+%d金币", n);
				UiFactory.label(text, "res/font/fzltzch.ttf", 40).tint(rewardColor).addTo(this)//
						.centerX().alignBelow(icon, 40);
				amountLabel = UiFactory.lastLabel();

				final Panel btnBox = new Panel(70);
				UiFactory.image("res/cy_com/get_ok_234.png").addTo(btnBox).clickable();
				UiFactory.onTap(() -> onOkClicked());
				okButton = UiFactory.lastActor();
				UiFactory.frame("res/cy_com/btn_double.png").addTo(btnBox).clickable();

				Group doubleBox = UiFactory.lastGroup();
				adButton = UiFactory.lastActor();
				UiFactory.onTap(() -> onAdClicked());

				UiFactory.image("res/cy_com/icon_ad.png").addTo(doubleBox)//
						.fit().offset(-23, 0);

				Action ac1 = Actions.scaleTo(1.1f, 1.1f, 0.5f);
				Action ac2 = Actions.scaleTo(1f, 1f, 0.5f);
				Action action = Actions.forever(Actions.sequence(ac1, ac2));
				UiFactory.runAction(action);

				UiFactory.wrap(btnBox).pack().addTo(this).pinBottom().offset(0, -160);
			}

			// This part starts hidden and is revealed after 2 s, the same delay after which
			// onPacketTapped begins fading the rest of the screen.
			Action action = Actions.delay(2, Actions.show());
			UiFactory.hide().runAction(action);

		}

		private void onOkClicked() {
			Sounds.playClick();
			claimCoins();
		}

		private void onAdClicked() {
			session.platform.ads.showRewarded(this::doubleAmount);
		}

		/**
		 * Runs from the rewarded-ad callback. Clearing adButton makes any later call return early,
		 * so the amount doubles at most once. Example: with amount 30, a floating "+30" appears
		 * beside the label, rises 20 and fades; amount then becomes 60 and the label shows the new
		 * total.
		 */
		void doubleAmount() {
			if (adButton == null) {
				return;
			}
			adButton.remove();
			adButton = null;
			UiFactory.wrap(okButton).centerX();
			UiFactory.label("+" + amount, "res/font/fzltzch.ttf", 40).tint(rewardColor).addTo(amountLabel.getParent())//
					.alignAfter(amountLabel, 20).offset(0, 20);
			Action action = Actions.sequence(//
					Actions.moveBy(0, 20, 1)//
					, Actions.fadeOut(1)// 颜色逐渐变化
			);
			UiFactory.runAction(action);
			amount = amount * 2;
			amountLabel.setText("金币+" + amount);
		}

		/**
		 * The wallet is credited with the amount, doubled or not, before the screen switch, and
		 * the toast reports that same amount.
		 */
		void claimCoins() {
			session.wallet.coins.add(amount);
			director.replace(new MainScreen());
			String text = String.format("获得%d个金币", amount);
			director.toast(text);
		}
	}

}
