package com.flurry.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Flurry analytics: it sends nothing, and logs the session start when logging is on. */
public class FlurryAgent {

    public static class Builder {

        private boolean logEnabled;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        /**
         * Ignores apiKey, which real Flurry needs to start a session.
         */
        public void build(Context context, String apiKey) {
            if (logEnabled) {
                Log.i("FlurryAgent", "Session started for " + context.getPackageName());
            }
        }
    }
}
