/*
 * Wraps a list of FraudMessagePOJO and returns the stored list, which is null if never set.
 */
package com.daltara.app.model.json;

import java.util.List;

public class FraudMessages {
    List<FraudMessagePOJO> fraudMessages;

    public List<FraudMessagePOJO> getFraudMessages() {
        return fraudMessages;
    }
}
