/*
 * Lets the user pick the app language among English, Russian and Kazakh. onCreate builds the
 * screen, styles it for a first launch or for a registered user, and pre-checks the radio button
 * that matches the language resource in use. Tapping a row switches the language at once through
 * GlobalUtils and checks that row's button, while onCheckedChanged keeps the three buttons
 * mutually exclusive by hand. The apply button returns RESULT_OK and closes, and every click also
 * records that a language was chosen.
 */
package kz.fentabex.egov.mgov.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonLoginWithLoader;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

public class LanguageActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Tappable rows; a click on a row changes the language, not only the radio button.
     */
    private LinearLayout mLayoutEnglish, mLayoutRussian, mLayoutKazak;
    /**
     * Their exclusive checked state is kept in onCheckedChanged rather than by a shared group.
     */
    private RadioButton mRadioButtonEnglish, mRadioButtonRussian, mRadioButtonKazak;
    private RadioGroup mRadioGroup;
    private ButtonLoginWithLoader mApplyLanguage;
    private RelativeLayout mRelativeLayoutHeader;
    private TextView mLanguageSelectorLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra reads as false, so only callers that pass EXTRA_FIRST_TIME as true get
        // the activation theme and the header.
        boolean isFirstRun = getIntent().getBooleanExtra(ExtrasUtils.EXTRA_FIRST_TIME, false);

        if (isFirstRun) { // set activation style when first launched
            setTheme(R.style.MGOV_Activation_style);
        }

        // setTheme has to run before super.onCreate and setContentView, or the views are inflated
        // with the default theme.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.language);

        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        // Only on API 17 and newer is the window asked for hardware acceleration.
        if (SDK_INT > 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        mRelativeLayoutHeader = (RelativeLayout) findViewById(R.id.relativeLayoutHeader);
        mLayoutEnglish = (LinearLayout) findViewById(R.id.linearLayoutEnglish);
        mLayoutRussian = (LinearLayout) findViewById(R.id.linearLayoutRussian);
        mLayoutKazak = (LinearLayout) findViewById(R.id.linearLayoutKazak);

        mRadioButtonEnglish = (RadioButton) findViewById(R.id.radioButtonEnglish);
        mRadioButtonRussian = (RadioButton) findViewById(R.id.radioButtonRussian);
        mRadioButtonKazak = (RadioButton) findViewById(R.id.radioButtonKazak);
        mRadioButtonEnglish.setOnCheckedChangeListener(this);
        mRadioButtonRussian.setOnCheckedChangeListener(this);
        mRadioButtonKazak.setOnCheckedChangeListener(this);

        mLayoutEnglish.setOnClickListener(this);
        mLayoutRussian.setOnClickListener(this);
        mLayoutKazak.setOnClickListener(this);
        mLanguageSelectorLabel = (TextView) findViewById(R.id.selectAppLanguage);

        // hide home app icon
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayUseLogoEnabled(false);
            ab.setDisplayShowTitleEnabled(true);
            ab.setIcon(new ColorDrawable(getResources().getColor(
                    android.R.color.transparent)));
            // Unregistered users get a placeholder title, an invisible up arrow and a disabled
            // home button, so there is no visible way back; registered users get the back arrow.
            if (!SharedPreferencesUtils.isRegistered(getApplicationContext())) {
                ab.setTitle(getString(R.string.title_language_placeholder));
                ab.setHomeAsUpIndicator(new ColorDrawable(getResources().getColor(
                        android.R.color.transparent)));
                ab.setHomeButtonEnabled(false);
            } else {
                ab.setTitle(getString(R.string.title_oneInBox));
                ab.setHomeAsUpIndicator(getResources().getDrawable(
                        R.drawable.icn_android_back_arrow_1));
            }
        }

        // The language resource tells which locale the resources were loaded for: "en" and "ru"
        // pick their buttons, and any other value, such as "kk", checks Kazakh; each setChecked
        // also runs onCheckedChanged.
        String language = getString(R.string.language);
        if (language.equalsIgnoreCase("en")) {
            mRadioButtonEnglish.setChecked(true);
        } else if (language.equalsIgnoreCase("ru")) {
            mRadioButtonRussian.setChecked(true);
        } else {
            mRadioButtonKazak.setChecked(true);
        }

        mApplyLanguage = (ButtonLoginWithLoader) findViewById(R.id.applylanguage);
        mApplyLanguage.setOnClickListener(this);

        // Outside the first run the header is removed from the layout.
        if (!isFirstRun) mRelativeLayoutHeader.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Indexes 0, 1 and 2 match the English, Russian and Kazakh rows below.
        String[] languages = {"en", "ru", "kk"};
        switch (id) {
            case R.id.linearLayoutEnglish:
                GlobalUtils.changeLanguage(this, languages[0]);
                mRadioButtonEnglish.setChecked(true);
                break;
            case R.id.linearLayoutRussian:
                GlobalUtils.changeLanguage(this, languages[1]);
                mRadioButtonRussian.setChecked(true);
                break;
            case R.id.linearLayoutKazak:
                GlobalUtils.changeLanguage(this, languages[2]);
                mRadioButtonKazak.setChecked(true);
                break;
            // Apply ends the screen with RESULT_OK; the statements after the switch still run for
            // this click.
            case R.id.applylanguage:
                setResult(RESULT_OK);
                finish();
                break;


        }
        // Runs for every click, apply included, so the flag is set as soon as any row or apply is
        // tapped; both labels are fetched from resources again after the language call.
        SharedPreferencesUtils.setLanguageChosen(this, true);
        mApplyLanguage.setText(getString(R.string.title_done_button));
        mLanguageSelectorLabel.setText(getString(R.string.title_language_placeholder));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only checks react. Unchecking the other two fires this listener with false, which is
        // ignored, and setChecked(true) on an already checked button does not notify again, so the
        // calls do not loop. Example: checking Russian unchecks Kazakh and English and leaves
        // Russian checked.
        if (b) {
            switch (compoundButton.getId()) {
                case R.id.radioButtonEnglish:
                    mRadioButtonKazak.setChecked(false);
                    mRadioButtonRussian.setChecked(false);
                    mRadioButtonEnglish.setChecked(true);
                    break;
                case R.id.radioButtonRussian:
                    mRadioButtonKazak.setChecked(false);
                    mRadioButtonEnglish.setChecked(false);
                    mRadioButtonRussian.setChecked(true);
                    break;
                case R.id.radioButtonKazak:
                    mRadioButtonEnglish.setChecked(false);
                    mRadioButtonRussian.setChecked(false);
                    mRadioButtonKazak.setChecked(true);
                    break;
            }
        }
    }
}
