/*
 * Extends the scene2d Skin with two lookup-or-create methods that key resources by path, or by
 * path plus size. Every created object is registered under that key and its type, so the base
 * dispose frees the disposable ones. The override also empties the type maps, so the next lookup
 * builds fresh objects instead of returning freed ones.
 */
package app.ui.skin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Loads and caches drawables (by path; "white" and "black" are made in memory) and label
 * styles (TTF path + size, glyphs made on demand, so any Chinese text works). Everything loaded
 * is registered in the libGDX skin, which disposes it.
 */
public class Skin extends com.badlogic.gdx.scenes.scene2d.ui.Skin {

    static {
        // Glyph pages of incremental fonts start this size (default 1024) and are added as needed.
        FreeTypeFontGenerator.setMaxTextureSize(512);
    }

    public Drawable loadDrawable(String path) {
        // optional returns null for an unknown name instead of throwing, which marks a cache miss.
        Drawable drawable = optional(path, Drawable.class);
        if (drawable == null) {
            Texture texture = "white".equals(path) ? solid(Color.WHITE)
                    : "black".equals(path) ? solid(Color.BLACK)
                    : new Texture(Gdx.files.internal(path));
            // Linear filtering for both minifying and magnifying, so scaled images are smoothed.
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // The texture and the drawable share the path as their name, under different types, so
            // both can be found and the texture is disposed with the skin.
            add(path, texture, Texture.class);
            drawable = new TextureRegionDrawable(texture);
            add(path, drawable, Drawable.class);
        }
        return drawable;
    }

    private static Texture solid(Color color) {
        // A 4x4 block of one colour; the Pixmap is freed once the texture has been made from it.
        Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }

    public LabelStyle getLabelStyle(String ttfPath, int size) {
        // E.g. a font at size 30 is cached as its path plus "#30", so each size generates its own
        // font.
        String key = ttfPath + "#" + size;
        LabelStyle style = optional(key, LabelStyle.class);
        if (style == null) {
            // An incremental font keeps using its generator, so each font owns one.
            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(ttfPath));
            add(key, generator, FreeTypeFontGenerator.class);
            FreeTypeFontParameter parameter = new FreeTypeFontParameter();
            parameter.size = size;
            parameter.incremental = true;
            parameter.minFilter = Texture.TextureFilter.Linear;
            parameter.magFilter = Texture.TextureFilter.Linear;
            BitmapFont font = generator.generateFont(parameter);
            add(key, font, BitmapFont.class);
            // White base colour; callers that need another colour copy the style, as
            // StageBase.loadFont does.
            style = new LabelStyle(font, Color.WHITE);
            add(key, style, LabelStyle.class);
        }
        return style;
    }

    /** Disposes everything loaded and empties the caches, so the skin can load again. */
    @Override
    public void dispose() {
        super.dispose();
        for (Class<?> type : new Class<?>[] {Texture.class, Drawable.class, FreeTypeFontGenerator.class,
                BitmapFont.class, LabelStyle.class}) {
            // getAll gives null for a type never added.
            if (getAll(type) != null) {
                getAll(type).clear();
            }
        }
    }
}
