/*
 * What an invitation invites to; its name travels in the invitation's data as "$type".
 */
package com.brasavo.smarty.sdk;

enum InvitationType {
    LOBBY
}
