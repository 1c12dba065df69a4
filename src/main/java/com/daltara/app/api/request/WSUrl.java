/*
 * Holds the API endpoint templates, each built from the base_url string resource when the class
 * first loads. Callers fill placeholders such as {0} with MessageFormat. Because the base is read
 * once during class loading, the application instance must exist before any field here is used.
 */
package com.daltara.app.api.request;

import com.daltara.app.MyApplication;
import com.daltara.app.R;

public final class WSUrl {
    public static final String BASE_URL = MyApplication.getInstance().getString(R.string.base_url);

    public static final String SETTINGS = BASE_URL + "/settings?survey_enabled={0}";

    public static final String Uploaded = BASE_URL + "/snapshots?type={0}&survey_following={1}";

    public static final String SURVEY = BASE_URL + "/surveys/current?type={0}";

    public static final String COMPLETE_SURVEY = BASE_URL + "/surveys/{0}/completions";

    public static final String DASHBOARD = BASE_URL + "/sweepstakes/dashboard";

    public static final String PURCHASE_ENTRIES = BASE_URL + "/sweepstakes/{0}/entries";

    public static final String UPGRADE = BASE_URL + "/accounts/mine/upgrade";

}
