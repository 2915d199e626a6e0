/*
 * What the Graph API tells about a Facebook user: the names, the gender as a UserProfile gender
 * value (-1 when Facebook gives none) and the email (null when not granted).
 */
package com.brasavo.smarty.sdk;

class FacebookUserInfo {
    String firstName;
    String lastName;
    String name;
    int gender = -1;
    String email;
}
