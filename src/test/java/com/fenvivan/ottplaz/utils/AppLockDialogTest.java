/*
 * Drives AppLockDialog inside a bare FragmentActivity under Robolectric, typing into its fields
 * and clicking its activate button, then checks the field errors and the PIN and block state kept
 * in AppFlags. Every show and every click is followed by idling the main looper, so the dialog
 * exists and the click's work has run before anything is read. The first test sets a new PIN; the
 * second shows that a channel is blocked, and the dismiss callback runs, only once the stored PIN
 * is entered.
 */
package com.fenvivan.ottplaz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.fenvivan.R;
import com.fenvivan.ottplaz.AppLockDialog;
import com.fenvivan.ottplaz.channel.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The parental PIN dialog as the screens show it: its rules for setting and checking the PIN. */
@RunWith(RobolectricTestRunner.class)
public class AppLockDialogTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity whose fragment
     * manager hosts the dialog.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private Dialog show(AppLockDialog lock) {
        lock.show(activity.getSupportFragmentManager(), "lock");
        // The show transaction runs only when the looper is idled, so getDialog would otherwise
        // find no dialog yet.
        shadowOf(Looper.getMainLooper()).idle();
        return lock.getDialog();
    }

    private void confirm(Dialog dialog) {
        dialog.findViewById(R.id.activate_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void newPinMustBeLongEnoughAndRepeatedExactly() {
        Dialog dialog = show(new AppLockDialog());

        // Both fields match, so only the length rule can reject "12".
        field(dialog, R.id.newPassword).setText("12");
        field(dialog, R.id.repeatPassword).setText("12");
        confirm(dialog);
        assertEquals(activity.getString(R.string.error_small_password), field(dialog, R.id.newPassword).getError());
        assertFalse(AppFlags.hasPassword());

        // "1234" is long enough, so the mismatch error lands on the repeat field, not on the new
        // one.
        field(dialog, R.id.newPassword).setText("1234");
        field(dialog, R.id.repeatPassword).setText("1235");
        confirm(dialog);
        assertEquals(activity.getString(R.string.error_not_match_password), field(dialog, R.id.repeatPassword).getError());
        assertFalse(AppFlags.hasPassword());

        // The new field still holds "1234", so only the repeat field needs changing.
        field(dialog, R.id.repeatPassword).setText("1234");
        confirm(dialog);
        assertTrue(AppFlags.hasPassword() && AppFlags.checkPassword("1234"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void blockingAChannelNeedsTheRightPin() {
        // A PIN is stored first so that the old-PIN field has a value to be checked against.
        AppFlags.setPassword("1234");
        Channel channel = Channel.builder().playlistSource("http://127.0.0.1/list.m3u").name("News")
                .source("http://127.0.0.1/news").groupName("Info").build();
        boolean[] dismissed = new boolean[1];
        // The callback only flags the dismissal, so the test can see it has not run after the
        // wrong PIN.
        Dialog dialog = show(new AppLockDialog(true, false, channel, d -> dismissed[0] = true));

        field(dialog, R.id.oldPassword).setText("9999");
        confirm(dialog);
        assertEquals(activity.getString(R.string.error_incorrect_password), field(dialog, R.id.oldPassword).getError());
        assertFalse(AppFlags.isBlocked(channel));
        assertFalse(dismissed[0]);

        field(dialog, R.id.oldPassword).setText("1234");
        confirm(dialog);
        assertTrue(AppFlags.isBlocked(channel));
        assertTrue(dismissed[0]);
    }
}
