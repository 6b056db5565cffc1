package com.valretec.smartdna.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * View 메모리 해제 관련
 *
 */
public class AppRecycle {

    /**
     * Walks the view tree and lets go of backgrounds, image drawables and children, so a
     * destroyed screen frees its memory. A null view is a no-op.
     */
    @SuppressWarnings("deprecation")
    public static void recursiveRecycle(View view) {
        AppLog.e("view : " + view);
        if (view == null) {
            return;
        }

        view.setBackgroundDrawable(null);

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            // AdapterView does not support removeAllViews.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }

        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }
}
