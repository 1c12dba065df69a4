/*
 * Groups resource strings, ticket and coin menus and two integer maps. getStaticResources returns
 * the resources field.
 */
package com.daltara.app.model.json;

import java.util.HashMap;

public class Settings {
    ResourcesPOJO resources;
    TicketMenuPOJO ticketMenu;
    CoinMenuPOJO coinMenu;
    /**
     * get returns null for a missing key, so unboxing that result to int throws a
     * NullPointerException.
     */
    HashMap<String, Integer> xpMenu;
    HashMap<Integer, Integer> dailyBonusMenu;

    public ResourcesPOJO getStaticResources() {
        return resources;
    }

    public CoinMenuPOJO getCoinMenu() {
        return coinMenu;
    }

    public HashMap<String, Integer> getXpMenu() {
        return xpMenu;
    }

    public HashMap<Integer, Integer> getDailyBonusMenu() {
        return dailyBonusMenu;
    }

    public TicketMenuPOJO getTicketMenu() {
        return ticketMenu;
    }
}
