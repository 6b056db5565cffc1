/*
 * Reads and writes single typed values in the app's private SharedPreferences file, which is named
 * after the package, so every method here shares one store. Writes and removals go through an
 * editor and call commit(), which writes synchronously and returns whether the write succeeded.
 * Reads return a fixed default when the key is absent or the lookup throws. Every exception is
 * swallowed, so callers see failure only as false or as the default value.
 */
package com.valretec.smartdna.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 관련
 *
 */

public class AppPreferences {

    /**
     * Returns the result of commit(), and also false when getting the preferences or the editor
     * throws, for example with a null context. Passing a null strData to putString removes the
     * key.
     */
    public static boolean saveString(Context context, String strKey, String strData) {
        AppLog.e("context : " + context + ", strKey : " + strKey + ", strData : " + strData);

        boolean bSaveResult = false;

        try {
            SharedPreferences shrdPref = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edtr = shrdPref.edit();
            edtr.putString(strKey, strData);
            bSaveResult = edtr.commit();

        } catch (Exception e) {
            ;
        }

        AppLog.e("bSaveResult : " + bSaveResult);
        return bSaveResult;
    }

    /**
     * False means either the commit failed or an exception was swallowed, and a caller cannot tell
     * these apart.
     */
    public static boolean saveBoolean(Context context, String strKey, boolean bData) {
        AppLog.e("context : " + context + ", strKey : " + strKey + ", bData : " + bData);

        boolean bSaveResult = false;

        try {
            SharedPreferences shrdPref = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edtr = shrdPref.edit();
            edtr.putBoolean(strKey, bData);
            bSaveResult = edtr.commit();

        } catch (Exception e) {
            ;
        }

        AppLog.e("bSaveResult : " + bSaveResult);
        return bSaveResult;
    }

    /**
     * readInteger uses -1 as its missing-key value, so saving -1 makes the key look absent to
     * readers.
     */
    public static boolean saveInteger(Context context, String strKey, int nData) {
        AppLog.e("context : " + context + ", strKey : " + strKey + ", nData : " + nData);

        boolean bSaveResult = false;

        try {
            SharedPreferences shrdPref = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edtr = shrdPref.edit();
            edtr.putInt(strKey, nData);
            bSaveResult = edtr.commit();

        } catch (Exception e) {
            ;
        }

        AppLog.e("bSaveResult : " + bSaveResult);
        return bSaveResult;
    }

    /**
     * readLong also treats -1 as missing, so a saved -1 reads back the same as no value.
     */
    public static boolean saveLong(Context context, String strKey, long nData) {
        AppLog.e("context : " + context + ", strKey : " + strKey + ", nData : " + nData);

        boolean bSaveResult = false;

        try {
            SharedPreferences shrdPref = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edtr = shrdPref.edit();
            edtr.putLong(strKey, nData);
            bSaveResult = edtr.commit();

        } catch (Exception e) {
            ;
        }

        AppLog.e("bSaveResult : " + bSaveResult);
        return bSaveResult;
    }

    /**
     * readFloat's default is -1, so a saved -1.0f cannot be told apart from a missing key.
     */
    public static boolean saveFloat(Context context, String strKey, float fData) {
        AppLog.e("context : " + context + ", strKey : " + strKey + ", fData : " + fData);

        boolean bSaveResult = false;

        try {
            SharedPreferences shrdPref = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edtr = shrdPref.edit();
            edtr.putFloat(strKey, fData);
            bSaveResult = edtr.commit();

        } catch (Exception e) {
            ;
        }

        AppLog.e("bSaveResult : " + bSaveResult);

        return bSaveResult;
    }

    /**
     * Returns null when the key is missing, when it holds a non-string value (getString throws
     * ClassCastException, which is caught below), or when the lookup fails.
     */
    public static String readString(Context context, String strKey) {
        AppLog.e("context : " + context + ", strKey : " + strKey);

        String strShrdPref = null;

        try {
            SharedPreferences shrdPref = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            strShrdPref = shrdPref.getString(strKey, null);
        } catch (Exception e) {
            ;
        }

        AppLog.e("strShrdPref : " + strShrdPref);

        return strShrdPref;
    }

    /**
     * Returns false for a missing key, a key of another type, or any exception, so false alone
     * does not prove that false was stored.
     */
    public static boolean readBoolean(Context context, String strKey) {
        AppLog.e("context : " + context + ", strKey : " + strKey);

        boolean bShrdPref = false;

        try {
            SharedPreferences shrdPref = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            bShrdPref = shrdPref.getBoolean(strKey, false);
        } catch (Exception e) {
            ;
        }

        AppLog.e("bShrdPref : " + bShrdPref);

        return bShrdPref;
    }

    /**
     * A missing key or a key of another type yields -1. For example, a key saved with saveLong
     * makes getInt throw ClassCastException, which is caught and leaves -1.
     */
    public static int readInteger(Context context, String strKey) {
        AppLog.e("context : " + context + ", strKey : " + strKey);

        // -1 is both the initial value and the getInt default, so every failure path returns -1.
        int nShrdPref = -1;

        try {
            SharedPreferences shrdPref = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            nShrdPref = shrdPref.getInt(strKey, -1);
        } catch (Exception e) {
            ;
        }

        AppLog.e("nShrdPref : " + nShrdPref);

        return nShrdPref;
    }

    /**
     * A key saved through saveInteger holds an int, which makes getLong throw, and the method then
     * returns -1.
     */
    public static long readLong(Context context, String strKey) {
        AppLog.e("context : " + context + ", strKey : " + strKey);

        long nShrdPref = -1;

        try {
            SharedPreferences shrdPref = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            nShrdPref = shrdPref.getLong(strKey, -1);
        } catch (Exception e) {
            ;
        }

        AppLog.e("nShrdPref : " + nShrdPref);

        return nShrdPref;
    }

    public static float readFloat(Context context, String strKey) {
        AppLog.e("context : " + context + ", strKey : " + strKey);

        float fShrdPref = -1;

        try {
            SharedPreferences shrdPref = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            fShrdPref = shrdPref.getFloat(strKey, -1);
        } catch (Exception e) {
            ;
        }

        AppLog.e("fShrdPref : " + fShrdPref);

        return fShrdPref;
    }

    /**
     * After removal, readers get their defaults for this key: null, false or -1.
     */
    public static boolean remove(Context context, String strKey) {
        AppLog.e("context : " + context + ", strKey : " + strKey);

        boolean bRemoveResult = false;

        try {
            SharedPreferences shrdPref = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edtr = shrdPref.edit();
            edtr.remove(strKey);
            bRemoveResult = edtr.commit();

        } catch (Exception e) {
            ;
        }

        AppLog.e("bRemoveResult : " + bRemoveResult);
        return bRemoveResult;
    }
}
