/*
 * Builds a progress dialog entirely in code. An untitled, transparent window holds a full-size
 * layout that centers a vertical box containing a spinner with an optional message below it. Every
 * constructor runs the same setup, so both fields exist before any setter is called, and the
 * setters then restyle the message or the box.
 */
package com.valretec.smartdna.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretec.smartdna.component.AppDisplay;
import com.valretec.smartdna.component.AppWidget;
import com.valretec.smartdna.util.AppLog;

public class AppProgressDialog extends Dialog {

    private LinearLayout mLinearLayoutInner = null;
    private TextView mTextView = null;

    public AppProgressDialog(Context context){
        super(context);

        AppLog.e("context : " + context);
        initialize();
    }

    public AppProgressDialog(Context context, int theme) {
        super(context, theme);
        AppLog.e("context : " + context + ", theme : " + theme);
        initialize();
    }

    protected AppProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        AppLog.e("context : " + context + ", cancelable : " + cancelable + ", cancelListener : " + cancelListener);
        initialize();
    }

    private void initialize() {
        AppLog.e("");
        // The title feature has to be requested before setContentView, because window features
        // cannot be requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 제목을 없앤다.
        this.setContentView(getLayout(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // With a transparent window background, only the inner box's background, set through the
        // setBackground methods, shows around the spinner.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    private RelativeLayout getLayout() {
        AppLog.e("");
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams llpProgressBar = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams llpTextView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        RelativeLayout layout = new RelativeLayout(getContext());
        mLinearLayoutInner = new LinearLayout(getContext());
        ProgressBar progressBar = new ProgressBar(getContext());
        mTextView = new TextView(getContext());

        int n15Dp = (int) AppDisplay.convertDpToPixel(getContext(), 15);

        rllp.addRule(RelativeLayout.CENTER_VERTICAL);
        rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mLinearLayoutInner.setOrientation(LinearLayout.VERTICAL);
        mLinearLayoutInner.addView(progressBar, llpProgressBar);
        mLinearLayoutInner.addView(mTextView, llpTextView);
        // Setting gravity after addView still takes effect, because each child keeps the same
        // params object and it is read at the next layout pass.
        llpProgressBar.gravity = Gravity.CENTER_HORIZONTAL;
        llpTextView.gravity = Gravity.CENTER_HORIZONTAL;

        AppWidget.setMargin(progressBar, n15Dp, n15Dp, n15Dp, n15Dp);
        // The message's top margin is a third of 15 dp in integer pixels, e.g. 46 px divides to 15
        // px, which keeps the message close to the spinner.
        AppWidget.setMargin(mTextView, n15Dp, n15Dp/3, n15Dp, n15Dp);
        // Caps the message at the display width minus 20 dp, so long text wraps within the screen.
        mTextView.setMaxWidth(AppDisplay.getDisplayWidth(getContext()) - (int) AppDisplay.convertDpToPixel(getContext(), 20));
        // The message takes no space until setText makes it visible. setTextSize and setTextColor
        // alone leave it hidden.
        mTextView.setVisibility(View.GONE);

        layout.addView(mLinearLayoutInner, rllp);

        return layout;
    }

    public void setText(String strText) {
        AppLog.e("strText : " + strText);
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setText(strText);
    }

    public void setTextSize(float fSp) {
        AppLog.e("fSp : "+fSp);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fSp);
    }

    public void setTextColor(int nColor) {
        AppLog.e("nColor : " + nColor);
        mTextView.setTextColor(nColor);
    }

    public void setBackgroundResource(int nResourceId) {
        AppLog.e("nResourceId : " + nResourceId);
        mLinearLayoutInner.setBackgroundResource(nResourceId);
    }

    public void setBackgroundDrawable(Drawable drawable) {
        AppLog.e("drawable : " + drawable);
        mLinearLayoutInner.setBackgroundDrawable(drawable);
        // invalidate asks the box to redraw with the new drawable.
        mLinearLayoutInner.invalidate();
    }

    public void setBackgroundColor(int nColor) {
        AppLog.e("nColor : " + nColor);
        mLinearLayoutInner.setBackgroundColor(nColor);
    }
}
