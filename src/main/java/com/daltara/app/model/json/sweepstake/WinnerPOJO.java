/*
 * Read-only winner record with account id, first name and creation time as strings.
 * winnerSweepstakeCount and winnerLevel are Integer rather than int, so an absent value reads as
 * null, not 0.
 */
package com.daltara.app.model.json.sweepstake;

import java.io.Serializable;

public class WinnerPOJO implements Serializable {

    String accountId;
    String firstName;
    Integer winnerSweepstakeCount;
    String createdOn;
    Integer winnerLevel;

    public String getAccountId(){
        return accountId;
    }

    public String getFirstName(){
        return firstName;
    }

    public Integer getWinnerSweepstakeCount(){
        return winnerSweepstakeCount;
    }

    public String getCreatedOn(){
        return createdOn;
    }

    public Integer getWinnerLevel() {
        return winnerLevel;
    }
}
