// A stand-in of library com.michael.easydialog (EasyDialog, michaelye) for this build: the library
// is not served here. It keeps the called builder members and shows the layout in a PopupWindow
// next to the attached view.
package com.michael.easydialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyDialog {
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;
    public static final int GRAVITY_LEFT = 2;
    public static final int GRAVITY_RIGHT = 3;

    private final Context context;
    private View contentView;
    private View attachedView;
    private int gravity = GRAVITY_BOTTOM;
    private int backgroundColor;
    private int outsideColor;
    private boolean touchOutsideDismiss = true;
    private boolean matchParent = false;
    private PopupWindow popup;

    public EasyDialog(Context context) {
        this.context = context;
    }

    public EasyDialog setLayout(View layout) {
        this.contentView = layout;
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public EasyDialog setLocationByAttachedView(View attachedView) {
        this.attachedView = attachedView;
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * This stub ignores the duration and alpha values, so the dialog shows and dismisses without
     * animation; the library fades the dialog's alpha through these values.
     */
    public EasyDialog setAnimationAlphaShow(int duration, float... values) {
        return this;
    }

    public EasyDialog setAnimationAlphaDismiss(int duration, float... values) {
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        this.touchOutsideDismiss = dismiss;
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        this.outsideColor = color;
        return this;
    }

    public EasyDialog show() {
        if (contentView == null) {
            return this;
        }
        if (backgroundColor != 0) {
            contentView.setBackgroundColor(backgroundColor);
        }
        int width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        popup = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, touchOutsideDismiss);
        popup.setOutsideTouchable(touchOutsideDismiss);
        popup.setBackgroundDrawable(new ColorDrawable(outsideColor));
        if (attachedView != null) {
            if (gravity == GRAVITY_TOP) {
                contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                popup.showAsDropDown(attachedView, 0, -(attachedView.getHeight() + contentView.getMeasuredHeight()));
            } else {
                // GRAVITY_LEFT and GRAVITY_RIGHT also drop the popup below the attached view in
                // this stub, while the library places the dialog beside the view.
                popup.showAsDropDown(attachedView);
            }
        }
        return this;
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
