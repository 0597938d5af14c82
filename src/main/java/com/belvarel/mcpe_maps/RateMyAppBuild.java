/*
 * Gives this app its RateMyApp, set so that the rate dialog first appears on the third counted
 * call to appLaunched.
 */
package com.belvarel.mcpe_maps;

import android.content.Context;

import com.zalnevex.ratemyapp.RateMyApp;

/**
 * Sets up the rate prompt with this app's values.
 */
public class RateMyAppBuild {

    /** How many calls to appLaunched are counted before the rate dialog first shows. */
    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    public RateMyApp build(Context context) {
        return new RateMyApp(LAUNCHES_UNTIL_PROMPT);
    }
}
