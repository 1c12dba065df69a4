/*
 * Read-only holder for one invite code string; nothing here assigns it.
 */
package com.daltara.app.model.json.invite;

public class MyInviteCode {

    String inviteCode;

    public String getInviteCode() {
        return inviteCode;
    }
}
