/*
 * Fills an Activity's view fields by reflection, matching each field name to a view id with the
 * same name in the app package. It returns false for a non-Activity or when setting a field fails.
 * Otherwise it returns true, even if no field matched.
 */
package com.valretec.smartdna.util;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 *
 * View Binding 관련
 *
 */
public final class AppUIHelper {

    public static boolean injectViews(Object object) {
        AppLog.e("object : " + object);

        if (object instanceof Activity) {
            Activity activity = (Activity) object;
            // getDeclaredFields returns only the fields declared on the runtime class, not fields
            // inherited from superclasses.
            Field[] fields = activity.getClass().getDeclaredFields();
            String strName;
            int nId;
            View view;

            for (Field f : fields) {
                strName = f.getName();
                // getIdentifier returns 0 when no id resource has this name, so that field is
                // skipped.
                nId = activity.getResources().getIdentifier(strName, "id", activity.getPackageName());

                if (nId != 0) {
		            view = activity.findViewById(nId);
	            }else {
	                // Not found.
	                continue;
                }

                // The view's class must equal the field type exactly, so a field declared as View
                // is not filled with a Button. Fields already set stay set if a later field fails.
                if (view == null || view.getClass() != f.getType()) {
                    // Not found, or type mismatch.
                    continue;

                }else {
                    try {
			            f.setAccessible(true);
                        f.set(object, view);

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        return false;

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }

        } else {
            return false;
        }

        return true;
    }
}
