/*
 * Holds one invite's id and a referredName string. Both fields start null and change only through
 * their setters.
 */
package com.daltara.app.model.json.invite;

public class InviteReward {

    private String inviteId;
    private String referredName;

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public String getReferredName() {
        return referredName;
    }

    public void setReferredName(String referredName) {
        this.referredName = referredName;
    }

}
