/*
 * Holds a prize's title, desc and image; being Serializable, it can be put in an Intent or Bundle
 * extra.
 */
package com.daltara.app.model.json.sweepstake;

import java.io.Serializable;

public class PrizePOJO implements Serializable {

    String title;
    String desc;
    String image;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }
}
