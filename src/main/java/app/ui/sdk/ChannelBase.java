/*
 * Keeps a remote key=value configuration in this module's prefs and turns it into static field
 * values. On restore, load hands the stored lines to onConfigure. apply re-runs onLoaded, stamps
 * the start time and calls onStart, whose fetch ends in handleResult; that merges the new lines,
 * flushes and calls onConfigure again. bindClass reads the same prefs, so it sees whatever has
 * been stored so far.
 */
package app.ui.sdk;

import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.LocalDate;

/**
 * The channel's remote configuration. The key=value lines of the last answer are kept in this
 * module's prefs; on register they are put into effect again (onConfigure), and apply() fetches
 * new ones (onStart). bindClass copies them into the public static fields of the same name.
 */
public class ChannelBase extends PrefScreen {

    private static final String DAY_KEY = "channel.day";

    protected int channelId;
    /**
     * Zero until apply(), so before that elapsedMs returns the raw clock value.
     */
    private long startMs;

    public void setChannel(int id) {
        channelId = id;
    }

    /** Fetches the remote config; the subclass calls handleResult with the answer. */
    public void onStart() {
    }

    /** The config (cached or just fetched) is ready in config. */
    protected void onConfigure(Prefs config) {
    }

    @Override
    protected void load(Prefs prefs) {
        // Config lines are stored as plain string values, so a restore reconfigures from the last
        // stored answer without fetching anything.
        onConfigure(prefs);
    }

    @Override
    public void apply() {
        super.apply();
        startMs = TimeUtils.millis();
        onStart();
    }

    /** Sets each public static field of type that the config names (int, boolean, String, float, int[]). */
    protected void bindClass(Class<?> type) {
        Prefs config = prefs();
        // getFields lists public fields, inherited ones included, so non-public fields are never
        // set.
        for (Field field : type.getFields()) {
            int mod = field.getModifiers();
            // release is switched only by the hidden debug switch, never by the config.
            if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getName().equals("release")) {
                continue;
            }
            String text = config.getString(field.getName(), null);
            if (text == null) {
                continue;
            }
            try {
                // The field is static, so the target is null. A failed parse throws
                // NumberFormatException, which is an IllegalArgumentException, so e.g.
                // resume_sec=abc is logged and the field keeps its value; a type outside the list
                // gets the String, and set throws too.
                field.set(null, parse(field.getType(), text.trim()));
            } catch (IllegalArgumentException | IllegalAccessException e) {
                Gdx.app.log("Channel", "bad value " + field.getName() + "=" + text);
            }
        }
    }

    private static Object parse(Class<?> type, String text) {
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == boolean.class) {
            // Only "true", in any letter case, gives true; "yes" or "1" give false.
            return Boolean.parseBoolean(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == int[].class) {
            // E.g. "5, 15" gives {5, 15}; an empty part fails to parse.
            String[] parts = text.split(",");
            int[] values = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                values[i] = Integer.parseInt(parts[i].trim());
            }
            return values;
        }
        return text;
    }

    /** True on the first call of a calendar day (the day is stored). */
    protected boolean isNewDay() {
        // The local date as ISO text, compared as text with the stored one; with nothing stored
        // yet, the first call returns true.
        String today = LocalDate.now().toString();
        Prefs prefs = prefs();
        if (today.equals(prefs.getString(DAY_KEY, ""))) {
            return false;
        }
        prefs.putString(DAY_KEY, today);
        prefs.flush();
        return true;
    }

    /** Stores the key=value lines of msg and puts them into effect. */
    protected void handleResult(String msg) {
        Prefs prefs = prefs();
        for (String line : msg.split("\r?\n")) {
            line = line.trim();
            int eq = line.indexOf('=');
            // Skips comments, lines without '=' and lines starting with '=' (no key). E.g.
            // "cyfk_tip = 20" stores cyfk_tip as "20". A later duplicate overwrites an earlier
            // one, and keys missing from this answer keep their stored values.
            if (line.startsWith("#") || eq <= 0) {
                continue;
            }
            prefs.putString(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        prefs.flush();
        onConfigure(prefs);
    }

    /** Milliseconds since the fetch started. */
    protected long elapsedMs() {
        return TimeUtils.millis() - startMs;
    }
}
