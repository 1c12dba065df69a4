/*
 * Holds a cash-out prize's image, title and desc; nothing here assigns them, so they stay null
 * unless filled from outside.
 */
package com.daltara.app.model.json;

public class CashOutPrizePOJO {
    private String image;
    private String title;
    private String desc;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
