/*
 * Holds participants and entries counts, a myEntries count, a WinnerPOJO and a gotTweetTickets
 * flag for one sweepstake, read through getters. Only participants and myEntries have setters;
 * being Serializable lets it travel inside SweepstakePOJO.
 */
package com.daltara.app.model.json.sweepstake;

import java.io.Serializable;

public class CountPOJO implements Serializable {

    int participants;
    int entries;

    public int getParticipants() {
        return participants;
    }

    public void setParticipants(int participants) {
        this.participants = participants;
    }

    public int getEntries() {
        return entries;
    }

    public int getMyEntries() {
        return myEntries;
    }

    public WinnerPOJO getWinner() {
        return winner;
    }

    public boolean isGotTweetTickets() {
        return gotTweetTickets;
    }

    int myEntries;

    public void setMyEntries(int myEntries){
        this.myEntries = myEntries;
    }

    WinnerPOJO winner;
    boolean gotTweetTickets;
}
