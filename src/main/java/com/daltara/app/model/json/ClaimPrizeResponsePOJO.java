/*
 * Three string fields read through getters. The class has no setters, so any field left
 * unpopulated reads as null.
 */
package com.daltara.app.model.json;

public class ClaimPrizeResponsePOJO {


    String claimId;
    String sweepstakeId;
    String email;


    public String getClaimId() {
        return claimId;
    }

    public String getSweepstakeId() {
        return sweepstakeId;
    }

    public String getEmail() {
        return email;
    }

}
