/*
 * Abstract activity base that supplies a BaseHelperActivity as the infrastructure helper and
 * forwards each tagEvent call straight to LocalyticsUtils, so every subclass gets ITaggable event
 * tagging.
 */
package com.daltara.app;

import com.daltara.app.interfaces.ITaggable;
import com.daltara.app.utils.LocalyticsUtils;

import il.co.taldatro.infrastructure.interfaces.IActivity;

/**
 * Adds Localytics event tagging to the infrastructure base activity
 * @see com.daltara.app.interfaces.ITaggable
 */

public abstract class BaseActivity extends il.co.taldatro.infrastructure.acivities.BaseActivity implements ITaggable{
    @Override
    protected IActivity getHelper() {
        return new BaseHelperActivity(this);
    }

    @Override
    public void tagEvent(String event) {
        LocalyticsUtils.tagEvent(event);
    }
}
