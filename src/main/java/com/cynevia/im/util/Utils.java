/*
 * Static helpers used by the screens. They read the sign-in state from AppSession values, fix the
 * storage folder paths, format text and build initials with stable avatar colours.
 */
package com.cynevia.im.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import application.AppSession;

/**
 * Helpers shared by the screens: session state, storage folders, initials and their colours.
 */
public class Utils {

    /**
     * These paths are built once, when the class loads. Reassigning appExternalFolder later does
     * not move the folders already joined to it.
     */
    public static String appExternalFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cynevia";
    public static String appInternalFolderPath = appExternalFolder + "/.internal";
    public static String imgFolder = appExternalFolder + "/Images";
    public static String videoFolder = appExternalFolder + "/Videos";
    public static String audioFolder = appExternalFolder + "/Audio";

    /**
     * changeBackground picks one of these ten colours from the key's hash.
     */
    private static final String[] LETTER_COLOURS = {"#e57373", "#f06292", "#ba68c8", "#7986cb", "#4fc3f7", "#4db6ac", "#81c784", "#ffb74d", "#a1887f", "#90a4ae"};

    /** Signed in once sign-up stored a number and an XMPP password. */
    public static boolean isLoggedIn() {
        return isSet(AppSession.get(Constants.NUMBER)) && isSet(AppSession.get("password"));
    }

    private static boolean isSet(String value) {
        // A null value, an empty value or the literal "blank_string_key" all count as unset.
        return value != null && !value.isEmpty() && !value.equals("blank_string_key");
    }

    public static boolean isNetworkAvailable(Context context) {
        return ConnectionDetector.isConnectingToInternet(context);
    }

    public static String toCamelCase(String text) {
        if (text == null)
            return null;
        StringBuilder result = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            result.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // The first character and each character after whitespace are uppercased, and the rest
            // are lowered. For example, "hELLO  wOrld" gives "Hello  World".
            start = Character.isWhitespace(c);
        }
        return result.toString();
    }

    public static Bitmap getBitmap(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            // decodeStream returns null for data that is not an image. The connection is closed
            // only after decoding finishes.
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }

    /** Up to two initials, e.g. "john smith" gives "JS". */
    public static String parseLettersFromName(String name) {
        if (name == null)
            return "";
        StringBuilder letters = new StringBuilder();
        // Trimming first prevents an empty leading word. For example, "  mary ann lee" gives "MA".
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty() && letters.length() < 2)
                letters.append(Character.toUpperCase(word.charAt(0)));
        }
        return letters.toString();
    }

    /** A colour given as "#rrggbb", or one picked from the key (a phone number) so it stays the same. */
    public static void changeBackground(TextView view, String key) {
        String colour = key != null && key.startsWith("#") ? key
                : LETTER_COLOURS[Math.abs(String.valueOf(key).hashCode() % LETTER_COLOURS.length)];
        // A key that starts with "#" but is malformed makes parseColor throw
        // IllegalArgumentException.
        view.setBackgroundColor(Color.parseColor(colour));
    }
}
