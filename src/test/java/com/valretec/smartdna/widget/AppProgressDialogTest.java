/*
 * Builds an AppProgressDialog on a 360dp-wide xhdpi screen (2 pixels per dp) and finds its views
 * by position: the content's first child holds a LinearLayout whose first child is the spinner and
 * whose second is the caption. The margins and the caption's maximum width are checked in pixels.
 * The caption stays hidden until setText gives it text.
 */
package com.valretec.smartdna.widget;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppProgressDialogTest {

    @Test
    @Config(qualifiers = "w360dp-xhdpi")
    public void marginsAndTextWidthFollowTheDisplayDensity() {
        Application app = RuntimeEnvironment.getApplication();
        AppProgressDialog dialog = new AppProgressDialog(app);
        ViewGroup content = dialog.findViewById(android.R.id.content);
        LinearLayout inner = (LinearLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        LinearLayout.LayoutParams spinner = (LinearLayout.LayoutParams) inner.getChildAt(0).getLayoutParams();
        TextView text = (TextView) inner.getChildAt(1);
        LinearLayout.LayoutParams caption = (LinearLayout.LayoutParams) text.getLayoutParams();

        assertArrayEquals(new int[] {30, 30, 30, 30}, new int[] {spinner.leftMargin, spinner.topMargin, spinner.rightMargin, spinner.bottomMargin});
        assertArrayEquals(new int[] {30, 10, 30, 30}, new int[] {caption.leftMargin, caption.topMargin, caption.rightMargin, caption.bottomMargin});
        // 360dp at xhdpi is 720 pixels, and the caption may use all but 40 of them, which is 680.
        assertEquals(720 - 40, text.getMaxWidth());
        assertEquals(View.GONE, text.getVisibility());
        dialog.setText("Loading");
        assertEquals(View.VISIBLE, text.getVisibility());
    }
}
