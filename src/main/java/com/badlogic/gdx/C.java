/*
 * Static settings whose defaults are set in init(); the static block runs it once, and calling it
 * again restores them. Only server_url comes from outside: setting() checks a system property,
 * then config.properties, then the given default. A field's name is the key bindClass looks up, so
 * renaming a field changes its config key.
 */
package com.badlogic.gdx;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The program's settings. init() sets the defaults; then ChannelBase binds the remote config's
 * key=value lines to the fields of the same name (an unreachable server leaves the defaults).
 */
public class C {

    /** Release build: the debug layer stays hidden unless the hidden debug switch turns it on. */
    public static boolean release;
    /** Review mode (a build under store review): hides the free-hint and ad offers, among others. */
    public static boolean review;
    /** Screenshot mode: hides the menu's link and sound buttons and the side bar. */
    public static boolean screenshot;

    /**
     * Set through setting(), so a system property or the config file can change it; being a plain
     * public static field, the remote config can change it too.
     */
    public static String server_url;
    public static String game_channel_version;
    /** Seconds in the background after which a paused level resumes. */
    public static int resume_sec;

    public static String ua_url;
    public static String pp_url;
    public static String fd_url;
    /** Empty hides the share button. */
    public static String share_url;
    /** Empty hides the rate button. */
    public static String store_url;

    // Coin price of one hint, per game.
    public static int cyfk_tip;
    public static int cytz_tip;
    public static int cywj_tip;
    public static int cyxxx_tip;
    public static int fenronor_tip;
    public static int xhy_tip;
    /** Coins for every third word in the endless chain. */
    public static int cywj_award;
    /** Coin awards of the red packets, each equally likely. */
    public static int[] solbetec_award;

    static {
        init();
    }

    public static void init() {
        release = true;
        review = false;
        screenshot = false;
        server_url = setting("server_url", "http://127.0.0.1:8787/config/");
        game_channel_version = "desktop_1";
        resume_sec = 30;
        ua_url = "";
        pp_url = "";
        fd_url = "";
        share_url = "";
        store_url = "";
        cyfk_tip = 30;
        cytz_tip = 30;
        cywj_tip = 30;
        cyxxx_tip = 30;
        fenronor_tip = 30;
        xhy_tip = 30;
        cywj_award = 10;
        // A new array on each init, so an array replaced by binding does not outlive a reset.
        solbetec_award = new int[]{10, 20, 30, 50};
    }

    /** Before the date of the date check, the game runs in review mode. */
    public static void toBefore() {
        // Only sets the flag; the next init() resets it to false.
        review = true;
    }

    /** A system property, else config.properties on the classpath, else def. */
    private static String setting(String key, String def) {
        Properties props = new Properties();
        // The leading slash means the file at the classpath root, read as UTF-8; a missing file
        // leaves props empty.
        try (InputStream in = C.class.getResourceAsStream("/config.properties")) {
            if (in != null) {
                props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // no settings file: the default stays
        }
        // The system property wins over the file and the file over def; e.g. -Dserver_url=X gives
        // X whatever the file says.
        return System.getProperty(key, props.getProperty(key, def));
    }
}
