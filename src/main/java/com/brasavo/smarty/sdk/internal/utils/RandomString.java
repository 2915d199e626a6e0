/*
 * Makes random strings of letters and digits of one length, e.g. the password of a new account.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.security.SecureRandom;

public class RandomString {
    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();
    private final int length;

    public RandomString(int length) {
        this.length = length;
    }

    public String nextString() {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(SYMBOLS.charAt(random.nextInt(SYMBOLS.length())));
        }
        return text.toString();
    }
}
