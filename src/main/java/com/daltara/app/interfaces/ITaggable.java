package com.daltara.app.interfaces;

/**
 * Interface for classes that are able to provide tracking functionality
 */
public interface ITaggable {

    /**
     * Called with the message to record as a tracked event.
     */
    public void tagEvent(final String message);

}
