/*
 * Wraps a list of InviteReward entries. The getter returns the stored list itself, which is null
 * until set.
 */
package com.daltara.app.model.json.invite;

import java.util.List;

public class InviteRewards {

    private List<InviteReward> invites;

    public List<InviteReward> getInvites() {
        return invites;
    }

    public void setInvites(List<InviteReward> invites) {
        this.invites = invites;
    }

}
