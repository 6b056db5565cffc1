package com.valretec.smartdna.util;

import android.util.Log;

import com.valretec.smartdna.common.AppBaseApplication;

/**
 * Android Log(Info, Error, Debug, Verbose, Warning) class
 *
 * AppBaseApplication.DEBUG 값이 true 일 때만 로그를 출력한다. false 일 때는 로그를 출력하지 않는다.
 * 메소드명을 표시해 주며, 파라미터가 여러개일 경우 파라미터간 구분을 ", " 로 하여 표시해 주기를 바람.
 *
 */
public class AppLog {

    /**
     * The tag is the source file name without ".java", for example "AppAlert". The message is
     * prefixed with "[method] - ".
     */
    public static final void e (String msg) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // On Android, index 3 is the direct caller (after VMStack, Thread and this method), and the
        // tag and method name come from that frame. Calling these methods through another helper
        // method changes which caller gets reported.
        StackTraceElement element = elements[3];
        String strFileName = element.getFileName().replace(".java", "");

        // The stack walk above runs even when DEBUG is false; only the output is suppressed.
        if (AppBaseApplication.DEBUG) {
            Log.e(strFileName, "["+element.getMethodName()+"] - "+msg);
        }
    }

    public static final void w (String msg) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        StackTraceElement element = elements[3];
        String strFileName = element.getFileName().replace(".java", "");

        if (AppBaseApplication.DEBUG) {
            Log.w(strFileName, "["+element.getMethodName()+"] - "+msg);
        }
    }

    public static final void i (String msg) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        StackTraceElement element = elements[3];
        String strFileName = element.getFileName().replace(".java", "");

        if (AppBaseApplication.DEBUG) {
            Log.i(strFileName, "["+element.getMethodName()+"] - "+msg);
        }
    }

    public static final void v (String msg) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        StackTraceElement element = elements[3];
        String strFileName = element.getFileName().replace(".java", "");

        if (AppBaseApplication.DEBUG) {
            Log.v(strFileName, "["+element.getMethodName()+"] - "+msg);
        }
    }

    public static final void d (String msg) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        StackTraceElement element = elements[3];
        String strFileName = element.getFileName().replace(".java", "");

        if (AppBaseApplication.DEBUG) {
            Log.d(strFileName, "["+element.getMethodName()+"] - "+msg);
        }
    }
}
