/*
 * Checks the completion percentage the profile form shows for a newly signed-in user as fields are
 * filled, changed and cleared. Every check reads the percentage through one helper that also
 * requires the text label and the progress bar to agree, so a step that updates only one of them
 * fails.
 */
package com.lanbera.anveshijain.profilegamification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile completion share on the form: one seventh per field filled or verified. */
@RunWith(RobolectricTestRunner.class)
public class ProgressCalculatorTest {

    @Rule
    public final TestRule servers = TestApp.servers();

    /**
     * Returns the label text after asserting that it equals the bar's progress plus a percent
     * sign; for example, a progress of 43 must read "43%".
     */
    private static String shown(ProfileGamificationActivity form) {
        String percent = ((TextView) form.findViewById(R.id.tv_percent_completed)).getText().toString();
        assertEquals(percent, ((ProgressBar) form.findViewById(R.id.progress_bar)).getProgress() + "%");
        return percent;
    }

    @Test
    public void theShareGrowsAsTheNewFanFillsTheForm() throws Exception {
        TestApp.signIn("new.fan@mail.example");
        ProfileGamificationActivity form = TestApp.open(ProfileGamificationActivity.class, new Intent());
        // One of the seven counted fields is verified at sign-in: 1/7 is 14.3%, shown as 14%.
        assertEquals("only the e-mail is verified", "14%", shown(form));

        ((EditText) form.findViewById(R.id.et_fname)).setText("Tara");
        // 2/7 is 28.6%, shown as 29%, so the share is rounded to the nearest whole number rather
        // than truncated to 28.
        assertEquals("29%", shown(form));
        ((EditText) form.findViewById(R.id.et_lname)).setText("Si");
        assertEquals("a last name under three letters does not count", "29%", shown(form));
        ((EditText) form.findViewById(R.id.et_lname)).setText("Singh");
        assertEquals("43%", shown(form));
        form.findViewById(R.id.tv_select_gender).performClick();
        // Opening the gender selector shows a list popup, and choosing item 1 fills gender as a
        // fourth field: 4/7 is 57.1%, shown as 57%.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(1);
        assertEquals("57%", shown(form));
        ((EditText) form.findViewById(R.id.et_fname)).setText("");
        // Clearing the first name takes one field away again, back to 3/7 = 42.9%, shown as 43%.
        assertEquals("43%", shown(form));
    }
}
