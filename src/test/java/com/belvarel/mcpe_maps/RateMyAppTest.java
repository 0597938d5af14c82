/*
 * Robolectric tests of the rate prompt as MainActivity drives it. rating calls the activity's
 * private rating method on separate threads, the way its timer does, then idles the main looper so
 * the dialogs posted through runOnUiThread appear. click presses a button and returns the newest
 * dialog, and score goes from the prompt through the star bar to a submitted score. The
 * preferences persist across all calls within one test.
 */
package com.belvarel.mcpe_maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.zalnevex.ratemyapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RateMyAppTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Runs MainActivity's timer task as its Timer does, on another thread, then the main looper. */
    private AlertDialog rating(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // Each run is expected to count one call: two runs show nothing, and a third shows the
            // dialog.
            Thread timer = new Thread(() -> ReflectionHelpers.callInstanceMethod(activity, "rating"));
            timer.start();
            // Joining before the next start keeps the calls in order, so each one reads the count
            // the previous one wrote.
            timer.join();
        }
        // Runs the tasks posted from the other threads; without this no dialog would appear.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be an older, dismissed one, so only a showing dialog counts as a
        // prompt.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private AlertDialog click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is the dialog the click opened, if it opened one; otherwise it is the clicked
        // dialog or an older one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private AlertDialog score(int stars) throws Exception {
        AlertDialog score = click(rating(3), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.rate_score), shadowOf(score).getTitle().toString());
        // Unwraps the centring LinearLayout that showScoreDialog puts around the bar.
        RatingBar bar = (RatingBar) ((LinearLayout) shadowOf(score).getView()).getChildAt(0);
        assertEquals(5, bar.getNumStars());
        // Stands in for the user's tap; the positive button then reads this rating.
        bar.setRating(stars);
        return click(score, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void rateDialogShowsOnceEnoughCallsAreCounted() throws Exception {
        // Two calls stay under the threshold, so no dialog is showing.
        assertNull(rating(2));
        AlertDialog dialog = rating(1);
        assertEquals(activity.getString(R.string.rate), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.rate_message), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.never_button),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void neverEndsThePromptsAndLaterCountsAgain() throws Exception {
        // Later resets the count to 0, so two more calls stay silent and the third prompts again.
        click(rating(3), DialogInterface.BUTTON_NEUTRAL);
        assertNull(rating(2));
        // Never sets the stop flag, so even five further calls show nothing.
        click(rating(1), DialogInterface.BUTTON_NEGATIVE);
        assertNull(rating(5));
    }

    @Test
    public void highScoreOpensTheStoreAndEndsThePrompts() throws Exception {
        score(5);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store prefix followed by the package name gives this full URI.
        assertEquals("market://details?id=com.belvarel.mcpe_maps", store.getDataString());
        assertNull(rating(5));
    }

    @Test
    public void lowScoreAsksForFeedbackByEmail() throws Exception {
        // Two stars is below 4, so the feedback dialog opens instead of the store.
        AlertDialog feedback = score(2);
        assertEquals(activity.getString(R.string.email_feedback), shadowOf(feedback).getMessage().toString());
        click(feedback, DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.value_email), mail.getDataString());
        assertEquals(activity.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
