/*
 * Read-only reply paired with NotifyZServerRqstPOJO. It holds the same filename, location,
 * analytics and capture-time fields as the request, plus a snapshot id, a type, a creation time
 * and balances. Unlike the request, capturedOn and createdOn are strings here.
 */
package com.daltara.app.model.json.photo;

import com.daltara.app.model.json.Balance;

public class NotifyZServerResponsePOJO {
    String snapshotId;
    String type;
    String filename;
    LocationPOJO location;
    String createdOn;
    AnalyticsPOJO analytics;
    String capturedOn;
    Balance balances;

    public String getSnapshotId() {
        return snapshotId;
    }

    public String getType() {
        return type;
    }

    /**
     * The getter spells it FileName while the field is filename.
     */
    public String getFileName() {
        return filename;
    }

    public LocationPOJO getLocation() {
        return location;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public AnalyticsPOJO getAnalytics() {
        return analytics;
    }

    public String getCapturedOn() {
        return capturedOn;
    }

    public Balance getBalances() {
        return balances;
    }
}
