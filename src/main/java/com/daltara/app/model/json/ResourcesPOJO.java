/*
 * Nine strings, a host, several paths and other resource values, each read through its own getter.
 * No code in the class assigns them, so any value missing from the source data reads as null, and
 * callers must check for null before using it.
 */
package com.daltara.app.model.json;

public class ResourcesPOJO {

    String host, rootPath, receiptPath, productPath, prizePath, ntpHost, eula, about, inviteFriend;


    public String getHost() {
        return host;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getReceiptPath() {
        return receiptPath;
    }

    public String getProductPath() {
        return productPath;
    }

    public String getPrizePath() {
        return prizePath;
    }

    public String getNtpHost() {
        return ntpHost;
    }

    public String getEula() {
        return eula;
    }

    public String getAbout() {
        return about;
    }

    public String getInviteFriend() {
        return inviteFriend;
    }
}
