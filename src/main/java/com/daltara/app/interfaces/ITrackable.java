package com.daltara.app.interfaces;

/**
 * Interface for classes that are able to provide tracking functionality
 */
public interface ITrackable {

    /**
     * Returns the name under which this page is tracked.
     */
    public String getPageName();

}
