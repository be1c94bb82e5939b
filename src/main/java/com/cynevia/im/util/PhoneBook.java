package com.cynevia.im.util;

import java.util.HashMap;

/**
 * The last phone-book scan (normalised number without "+" to display name), handed from
 * SyncPhoneBook to UpdateContacts.
 */
public class PhoneBook {

    private static HashMap<String, String> phone_book = new HashMap<String, String>();

    public static HashMap<String, String> getPhone_book() {
        return phone_book;
    }

    public static void setPhone_book(HashMap<String, String> phone_book) {
        PhoneBook.phone_book = phone_book;
    }
}
