// A stand-in of library LoadingButtonAndroid (br.com.simplepass:loading-button-android) for this
// build: only the members the app calls. startAnimation() shows the button as busy (disabled,
// with a "..." label) and revertAnimation() restores the label and enables it again.
package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {
    private CharSequence idleText;
    private boolean animating;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation() {
        if (animating) return;
        animating = true;
        idleText = getText();
        setEnabled(false);
        setText("...");
    }

    public void revertAnimation() {
        if (!animating) return;
        animating = false;
        setText(idleText);
        setEnabled(true);
    }
}
