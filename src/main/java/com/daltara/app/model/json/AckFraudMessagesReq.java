/*
 * Request body that holds a message count and an ID. Both are fixed by the constructor and can
 * only be read through getters.
 */
package com.daltara.app.model.json;

public class AckFraudMessagesReq {

    private int totalMessages;
    private String lastId;

    public AckFraudMessagesReq(int totalMessages, String lastId) {
        this.totalMessages = totalMessages;
        this.lastId = lastId;
    }

    public String getLastId() {
        return lastId;
    }

    public int getTotalMessages() {
        return totalMessages;
    }
}
