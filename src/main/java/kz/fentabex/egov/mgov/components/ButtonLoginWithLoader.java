/*
 * A login-styled variant of ButtonWithLoader that builds its own inner view from the login layout,
 * or from the primary layout when the first ButtonWithLoader attribute is true. It then copies the
 * android:text and android:enabled XML attributes onto the inner button.
 */
package kz.fentabex.egov.mgov.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;

import kz.fentabex.egov.mgov.R;

public class ButtonLoginWithLoader extends ButtonWithLoader {

    public ButtonLoginWithLoader(Context context, AttributeSet attrs) {
        // The three-argument parent constructor inflates nothing, so this constructor must set the
        // inner view, button and loading icon itself through the protected setters.
        super(context, attrs, R.style.MGOV_button_login_style);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ButtonWithLoader,
                0, 0);

        boolean isPrimary;
        try {
            isPrimary = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
        // This is the resource id of android:text; it is 0 when the text is absent or written as a
        // literal string.
        int mBtnText = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);

        setInnerView(LayoutInflater.from(context).inflate(
                isPrimary ? R.layout.primary_button_with_loader : R.layout.button_login_with_loader,
                null));
        setButton((Button) getInnerView().findViewById(R.id.button));

        boolean enabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true);
        setEnabled(enabled);
        // Without a text resource, originalTextColor keeps its default of 0, and
        // toggleLoader(false) applies that value.
        if (mBtnText != 0) {
            setText(mBtnText);
            setOriginalColors(getButton().getTextColors().getColorForState(ENABLED_STATE_SET, -1));
        }
        setLoadingIcon((LoadingIcon) getInnerView().findViewById(R.id.loadingIcon));
        getLoadingIcon().setVisibility(GONE);

        addView(getInnerView());
    }
}
