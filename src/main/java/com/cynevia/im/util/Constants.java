package com.cynevia.im.util;

import android.graphics.Typeface;

import application.AppSession;

/**
 * Keys, states and settings shared across the app. The typefaces and the XMPP host are set by
 * MainApplication at start, the host from the xmpp_host setting.
 */
public class Constants {

    public static Typeface TYPEFACE = Typeface.DEFAULT;
    public static Typeface TYPEFACE_MEDIUM = Typeface.DEFAULT_BOLD;
    public static Typeface TYPEFACE_LIGHT = Typeface.DEFAULT;

    public static final String NUMBER = "number";
    public static final String NAME = "name";
    public static final String CODE = "code";

    public static final int SENDING = 0;
    public static final int SENT = 1;
    public static final int DELIVERED = 2;

    public static final String CURRENT_OTHER_USER = "current";
    public static final String MSG_COUNT_INT = "msg_count";
    public static final String THUMBNIL_CREATED = "thumbnil_created";
    public static final String DONT_SHOW_MODE_INFO = "dont_show_mode_info";

    public static final String XMPP_SERVER_NAME = "@chatapp";
    public static String XMPP_BASE_URL;

    /** The signed-in user's JID. */
    public static String JID() {
        return AppSession.get(NUMBER) + XMPP_SERVER_NAME;
    }
}
