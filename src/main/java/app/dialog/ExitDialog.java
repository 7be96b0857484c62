/*
 * A confirm dialog whose yes exits the app and whose no only closes it.
 */
package app.dialog;

import com.badlogic.gdx.Gdx;

/**
 * Asks whether to quit the game.
 */
public class ExitDialog extends ConfirmDialog {

    public ExitDialog() {
        super("温馨提示", "您确定要退出游戏吗？", () -> Gdx.app.exit());
    }
}
