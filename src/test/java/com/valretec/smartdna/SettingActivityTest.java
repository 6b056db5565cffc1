/*
 * Drives SettingActivity under Robolectric, building a fresh activity through start() for each
 * check. One test shows that the notification switch reflects the stored "notification" integer
 * and writes 0 or 1 back as it is toggled. Another checks the version label text. The last clicks
 * each info button and the close button and checks the result code the activity finishes with.
 */
package com.valretec.smartdna;

import static com.valretec.smartdna.AppTestSupport.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.valretec.smartdna.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity start() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void notificationSwitchShowsAndSavesThePreference() {
        SwitchButton never = start().findViewById(R.id.mSwitchButtonNotification);
        assertFalse(never.isChecked());

        // Nothing is stored before the first start, so the switch is off. The value is saved
        // before a second activity is built, so that activity's switch shows it as on.
        AppPreferences.saveInteger(app(), "notification", 1);
        SwitchButton on = start().findViewById(R.id.mSwitchButtonNotification);
        assertTrue(on.isChecked());
        on.setChecked(false);
        assertEquals(0, AppPreferences.readInteger(app(), "notification"));
        on.setChecked(true);
        assertEquals(1, AppPreferences.readInteger(app(), "notification"));
    }

    @Test
    public void versionLabelComesFromThePackage() {
        TextView version = start().findViewById(R.id.mTextViewVersionName);
        assertEquals("Ver.1.0 (release 1)", version.getText().toString());
    }

    @Test
    public void infoButtonsReturnTheirCodesAndCloseReturnsNothing() {
        int[] ids = {R.id.mButtonAboutUs, R.id.mButtonFAQ, R.id.mButtonPrivacyPolicy,
                R.id.mButtonTermsOfService, R.id.mButtonRefundPolicy, R.id.mButtonDisclaimer};
        for (int i = 0; i < ids.length; i++) {
            SettingActivity activity = start();
            activity.findViewById(ids[i]).performClick();
            assertTrue(activity.isFinishing());
            // Button i of ids must give result 101 + i, so About us gives 101 and Disclaimer gives
            // 106; reordering the array changes the expected codes.
            assertEquals(101 + i, shadowOf(activity).getResultCode());
        }
        SettingActivity activity = start();
        activity.findViewById(R.id.mButtonClose).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
