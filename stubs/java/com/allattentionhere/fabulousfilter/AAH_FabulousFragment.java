// Stand-in for AAH_FabulousFragment of the FabulousFilter library (not served by Maven Central or Debian):
// a bottom-sheet-like DialogFragment. setupDialog's content is the main content view, held at the bottom of
// the screen; the main view slides up from its peek height; closeFilter hands its object to the Callbacks and
// closes the dialog.
package com.allattentionhere.fabulousfilter;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class AAH_FabulousFragment extends DialogFragment {
    public interface Callbacks {
        void onResult(Object result);
    }

    private Callbacks callbacks;
    private View viewMain, viewgroupStatic, mainContentView;
    private int animationDuration, peekHeight;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupDialog(dialog, STYLE_NORMAL);
        return dialog;
    }

    public void setupDialog(Dialog dialog, int style) {
        dialog.setContentView(mainContentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        float peek = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, peekHeight,
                getResources().getDisplayMetrics());
        viewMain.setTranslationY(peek);
        viewMain.animate().translationY(0).setDuration(animationDuration);
        viewgroupStatic.bringToFront();
    }

    public void closeFilter(Object object) {
        if (callbacks != null) {
            callbacks.onResult(object);
        }
        dismiss();
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setViewgroupStatic(View viewgroupStatic) {
        this.viewgroupStatic = viewgroupStatic;
    }

    public void setViewMain(View viewMain) {
        this.viewMain = viewMain;
    }

    public void setMainContentView(View mainContentView) {
        this.mainContentView = mainContentView;
    }
}
