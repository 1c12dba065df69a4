/*
 * Holds one nullable Integer; unboxing a null value to int throws an exception.
 */
package com.daltara.app.model.json;

public class TicketMenuPOJO {

    Integer inviteFromSweepstakes;


    public Integer getInviteFromSweepstakes() {
        return inviteFromSweepstakes;
    }
}
