/*
 * The kind of account a new install registers; its id travels with the registration as
 * "userType". The app names its type in the manifest setting read by SmartyProvider.
 */
package com.brasavo.smarty.sdk;

public enum UserAccountType {
    NORMAL(0),
    TEST(1);

    private final int id;

    UserAccountType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
