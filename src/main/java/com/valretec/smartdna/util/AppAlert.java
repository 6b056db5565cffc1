/*
 * Shows a message dialog with one confirm button, built through AlertDialog.Builder with the
 * context wrapped in the device default theme. Back and outside touches do not dismiss it, so the
 * confirm button is the only way to close it.
 */
package com.valretec.smartdna.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.valretec.smartdna.R;

/**
 * Alert 관련
 *
 */

public class AppAlert {

    public static final void alert (final Context context, String strTitle, String strMessage) {
        AppLog.e("context : "+context + ", strTitle : " + strTitle + ", strMessage : " + strMessage);

        AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault));

        dlg.setCancelable(false);
        // A null or empty title leaves the dialog without a title area.
        if (strTitle != null && !"".equals(strTitle)) {
            dlg.setTitle(strTitle);
        }
        dlg.setMessage(strMessage);
        dlg.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppLog.e("dialog : "+dialog+", which : "+which);
                dialog.dismiss();
            }
        });

        dlg.show();

    }
}
