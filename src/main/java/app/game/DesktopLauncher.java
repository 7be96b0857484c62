/*
 * Starts MainGame in a 375 by 667 desktop window and swaps in an input whose text prompt really
 * asks the user. The prompt runs a Swing input dialog on the AWT event thread. It then reports
 * either the answer or a cancel to the listener.
 */
package app.game;

import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import java.awt.EventQueue;
import javax.swing.JOptionPane;

/**
 * Starts the game in a portrait phone-sized desktop window.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("成语游戏");
        config.setWindowedMode(375, 667);
        new Lwjgl3Application(new MainGame(), config) {
            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                return new TextPromptInput(window);
            }
        };
    }

    /** The desktop backend's text prompt cancels at once; this one asks in a small Swing dialog. */
    static class TextPromptInput extends DefaultLwjgl3Input {
        TextPromptInput(Lwjgl3Window window) {
            super(window);
        }

        @Override
        public void getTextInput(TextInputListener listener, String title, String text, String hint, OnscreenKeyboardType type) {
            // The dialog is queued on the AWT event thread, so the listener is called there, not
            // on the render thread. The title becomes the dialog's message and text its initial
            // value; hint and type are not used.
            EventQueue.invokeLater(() -> {
                String input = JOptionPane.showInputDialog(null, title, text);
                // showInputDialog returns null when the dialog is cancelled or closed, which is
                // reported as canceled().
                if (input == null) {
                    listener.canceled();
                } else {
                    listener.input(input);
                }
            });
        }
    }
}
