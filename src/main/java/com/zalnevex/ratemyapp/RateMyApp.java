/*
 * Keeps a call count and a stop flag in one private preferences file, and walks the user through
 * up to three dialogs. appLaunched counts a call and, at or past the threshold, posts
 * showRateDialog to the UI thread. Rate leads to showScoreDialog, which writes the stop flag and
 * then opens either the store page or showFeedbackDialog. Later resets the count and Never writes
 * the stop flag. Once the threshold is reached, the context given to appLaunched must be an
 * Activity.
 */
package com.zalnevex.ratemyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/**
 * Counts calls to appLaunched and, once enough are counted, asks the user to rate the app: a
 * score of 4 or 5 opens the store page, a lower one asks for feedback by email.
 */
public class RateMyApp {

    /**
     * Both keys below live in this file, so the state lasts across process restarts until the
     * app's data is cleared.
     */
    private static final String PREFERENCES = "ratemyapp";
    /**
     * Only Later resets this to 0; nothing else lowers it.
     */
    private static final String LAUNCH_COUNT = "launch_count";
    /**
     * Once this is true, appLaunched returns before counting. Never sets it, and so does
     * submitting any score.
     */
    private static final String DONT_SHOW_AGAIN = "dont_show_again";

    /**
     * Compared with >=, so 3 prompts on the third call and on every later call until the count is
     * reset; 0 or 1 prompts on the first call.
     */
    private final int launchesUntilPrompt;

    public RateMyApp(int launchesUntilPrompt) {
        this.launchesUntilPrompt = launchesUntilPrompt;
    }

    /**
     * Counts this call and shows the rate dialog once enough are counted, unless the user has
     * ended the prompts. It may be called from any thread: the dialog is shown on the UI thread.
     */
    public void appLaunched(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        // With a threshold of 3, stored counts of 0, 1 and 2 become 1, 2 and 3 here, so the third
        // call prompts. apply writes to disk later but updates the in-memory value at once, so the
        // next call reads the new count.
        int count = preferences.getInt(LAUNCH_COUNT, 0) + 1;
        preferences.edit().putInt(LAUNCH_COUNT, count).apply();

        // The count is not reset when the dialog shows, so a dialog dismissed without a button
        // returns on the next call.
        if (count >= launchesUntilPrompt) {
            // The cast throws ClassCastException for a non-Activity context, such as the
            // application context, but only once the threshold is reached.
            final Activity activity = (Activity) context;
            // Dialogs must be built on the UI thread, and this lets callers such as timer threads
            // use appLaunched; on the UI thread itself, runOnUiThread runs the task at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRateDialog(activity);
                }
            });
        }
    }

    private void showRateDialog(final Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showScoreDialog(activity);
                    }
                })
                .setNeutralButton(R.string.later_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the count over, so with a threshold of 3 the dialog returns after
                        // three more calls.
                        preferences.edit().putInt(LAUNCH_COUNT, 0).apply();
                    }
                })
                .setNegativeButton(R.string.never_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }

    private void showScoreDialog(final Activity activity) {
        final RatingBar ratingBar = new RatingBar(activity);
        // Five stars in whole steps, so getRating later gives one of 0 to 5.
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        // A RatingBar stretched to the dialog's width would show more than five stars.
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.addView(ratingBar);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_score)
                .setView(layout)
                .setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Written before the branch, so any submitted score ends the prompts.
                        // Dismissing this dialog without the button writes nothing, which leaves
                        // the count at or past the threshold.
                        activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                                .putBoolean(DONT_SHOW_AGAIN, true).apply();
                        // 4 or 5 stars go to the store. 0 to 3 go to feedback, and that includes a
                        // bar left untouched at its default of 0.
                        if (ratingBar.getRating() >= 4) {
                            // The URI is value_store followed directly by the package name. If no
                            // installed app handles it, startActivity throws
                            // ActivityNotFoundException.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(activity.getString(R.string.value_store) + activity.getPackageName())));
                        } else {
                            showFeedbackDialog(activity);
                        }
                    }
                })
                .show();
    }

    /**
     * The null negative listener just closes this dialog. Nothing here touches the stored state,
     * because the score dialog has already ended the prompts.
     */
    private void showFeedbackDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.email_feedback)
                .setPositiveButton(R.string.send_email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // SENDTO with a mailto URI limits the handlers to email apps; the address
                        // comes from value_email.
                        Intent intent = new Intent(Intent.ACTION_SENDTO,
                                Uri.parse("mailto:" + activity.getString(R.string.value_email)));
                        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.not_now, null)
                .show();
    }
}
