/*
 * Reads the whole back buffer at its pixel resolution into a Pixmap and writes it to a file named
 * with the current millisecond time. It then frees the Pixmap, logs the path and returns the
 * handle.
 */
package app.ui.capture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ScreenUtils;

import java.util.zip.Deflater;

/**
 * Saves the current frame as a PNG under screenshots/ in the working folder.
 */
public class Screenshot {

    public static FileHandle capture() {
        int w = Gdx.graphics.getBackBufferWidth();
        int h = Gdx.graphics.getBackBufferHeight();
        Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, w, h);
        FileHandle file = Gdx.files.local("screenshots/shot-" + System.currentTimeMillis() + ".png");
        // The frame buffer is bottom-up, so the rows are flipped on writing.
        PixmapIO.writePNG(file, pixmap, Deflater.DEFAULT_COMPRESSION, true);
        // The Pixmap holds native memory, so it is freed as soon as the PNG is written.
        pixmap.dispose();
        Gdx.app.log("Screenshot", file.path());
        return file;
    }
}
