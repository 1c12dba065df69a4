/*
 * Declares one no-argument method, update, that every implementer must provide.
 */
package com.daltara.app.interfaces;

public interface IUpdateable {

    public void update();

}
