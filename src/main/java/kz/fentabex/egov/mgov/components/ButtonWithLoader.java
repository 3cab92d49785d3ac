/*
 * A RelativeLayout that wraps an inflated layout holding a Button and a LoadingIcon. It forwards
 * text, enabled state and clicks to the inner button. toggleLoader hides the text by making it
 * transparent, shows the icon and disables the button. Only the two-argument constructor builds
 * the inner view; subclasses that use the three-argument one must supply it through the protected
 * setters.
 */
package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import kz.fentabex.egov.mgov.R;

public class ButtonWithLoader extends RelativeLayout {
    private View innerview;
    private Button button;
    private LoadingIcon loadingIcon;
    private int originalTextColor;

    public ButtonWithLoader(Context context, AttributeSet attrs, int defStyle) {
        // Sets up no inner view, so button and loadingIcon stay null until a subclass assigns
        // them; setEnabled and the other forwarders dereference button.
        super(context, attrs, defStyle);
    }

    public ButtonWithLoader(Context context, AttributeSet attrs) {
        super(context, attrs, R.style.MGOV_PrimaryButton);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ButtonWithLoader,
                0, 0);

        boolean isSecondary;
        try {
            // Attribute index 0 of the ButtonWithLoader styleable; true selects the secondary
            // layout, false the primary one.
            isSecondary = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
        int mBtnText = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);

        innerview = LayoutInflater.from(context).inflate(
                isSecondary ? R.layout.secondary_button_with_loader : R.layout.primary_button_with_loader,
                null);
        button = (Button) innerview.findViewById(R.id.button);

        boolean enabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true);
        // This works only because button was assigned above, since the overridden setEnabled
        // forwards to it.
        setEnabled(enabled);
        if (mBtnText != 0) {
            button.setText(mBtnText);
        }
        // Saves the enabled-state text color so toggleLoader(false) can restore it; -1 is the
        // fallback when no color matches.
        originalTextColor = button.getTextColors().getColorForState(ENABLED_STATE_SET, -1);
        loadingIcon = (LoadingIcon) innerview.findViewById(R.id.loadingIcon);
        loadingIcon.setVisibility(GONE);

        addView(innerview);
    }

    @Override
    public boolean performClick() {
        // Delegates so that programmatic clicks reach the listener installed on the inner button.
        return button.performClick();
    }

    public void setText(String text) {
        button.setText(text);
    }

    public void setText(int resId) {
        button.setText(resId);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The listener receives the wrapper as its view, not the inner button.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(ButtonWithLoader.this);
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner button is enabled or disabled; the layout's own enabled state is not
        // changed.
        button.setEnabled(enabled);
    }

    /**
     * toggleLoader(true) makes the text transparent, shows the icon and disables the button.
     * toggleLoader(false) restores the saved color and re-enables the button, even if it was
     * disabled before.
     */
    public void toggleLoader(boolean show) {
        if (show) {
            button.setTextColor(Color.TRANSPARENT);
        } else {
            button.setTextColor(originalTextColor);
        }
        loadingIcon.setVisibility(show ? VISIBLE : GONE);
        button.setEnabled(!show);
    }

    protected void setInnerView(View v) {
        this.innerview = v;
    }

    protected View getInnerView() {
        return innerview;
    }

    protected void setButton(Button b) {
        this.button = b;
    }

    protected Button getButton() {
        return button;
    }

    protected void setOriginalColors(int originalColro) {
        originalTextColor = originalColro;
    }

    protected void setLoadingIcon(LoadingIcon loader) {
        this.loadingIcon = loader;
    }

    protected LoadingIcon getLoadingIcon() {
        return loadingIcon;
    }

    public void bindDialog(final CustomDialog dialog) {
        // Replaces any listener set earlier, so afterwards a tap only opens the dialog.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
    }
}
