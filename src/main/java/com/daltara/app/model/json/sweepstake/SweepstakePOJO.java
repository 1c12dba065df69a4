/*
 * Describes one sweepstake: id, cost, start and end times kept as strings, status, tweetTickets,
 * its PrizePOJO and its CountPOJO counts. Every field is read-only except counts, which setCounts
 * can replace on an existing object.
 */
package com.daltara.app.model.json.sweepstake;

import java.io.Serializable;

public class SweepstakePOJO implements Serializable {

    String sweepstakeId;
    int cost;
    String endsOn;
    String startsOn;
    PrizePOJO prize;
    CountPOJO counts;
    String status;
    int tweetTickets;

    public String getSweepstakeId() {
        return sweepstakeId;
    }

    public int getCost() {
        return cost;
    }

    public String getEndsOn() {
        return endsOn;
    }

    public String getStartsOn(){
        return startsOn;
    }

    public CountPOJO getCounts(){
        return counts;
    }

    public String getStatus(){
        return status;
    }

    public int getTweetTickets(){
        return tweetTickets;
    }

    public PrizePOJO getPrize(){
        return prize;
    }

    public void setCounts(CountPOJO counts) {
        this.counts = counts;
    }
}
