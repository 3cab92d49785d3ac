/*
 * Shared base for the app's fragments: it sets the action bar title, hides the soft keyboard on
 * touches outside text fields, and tracks pause state together with a queue of deferred Runnables.
 * onStart wires the root view's touch listener and applies the title, and a title stored in the
 * argument bundle takes precedence over getActionBarTitle. Code that sees paused set to true can
 * add work to pendingRunnables, and onResume clears the flag and posts each queued task to the
 * handler.
 */
package kz.fentabex.egov.mgov.fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseActivity;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;

/**
 * Base class for the app's fragments.
 */
public abstract class BaseFragment extends Fragment implements View.OnTouchListener {

    // Задачи, отложенные до onResume
    protected ArrayList<Runnable> pendingRunnables = new ArrayList<>();

    /**
     * True from onPause until the next onResume.
     */
    protected boolean paused = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
        // Setup hiding keyboard on user action
        if (getView() != null) {
            getView().setOnTouchListener(this);
        }
        // A title in the bundle always wins; otherwise getActionBarTitle is applied only when the
        // host is an AppCompatActivity with a support action bar and the title is non-null.
        if (hasTitleInBundle()) {
            updateTitle();
        } else {
            // Setup Action Bar title
            if (this.getActivity() instanceof AppCompatActivity &&
                    ((AppCompatActivity) this.getActivity()).getSupportActionBar() != null
                            && getActionBarTitle() != null) {
                ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(getActionBarTitle());
            }
        }
    }

    /**
     * Posts again, after 5 seconds, a status label reset that onStop dropped (null: none), and
     * restarts the spinner's rotation if the spinner still shows.
     */
    protected void repostLabelReset(Handler labelHandler, Runnable reset, ImageView spinner) {
        if (reset != null) {
            if (spinner.getVisibility() == View.VISIBLE) {
                spinner.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotation));
            }
            labelHandler.postDelayed(reset, 5000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // Tasks are posted in queue order, oldest first, so they run after onResume returns rather
        // than inside it; the list ends empty.
        while (!pendingRunnables.isEmpty()) {
            handler.post(pendingRunnables.get(0));
            pendingRunnables.remove(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    public boolean hasTitleInBundle() {
        return getArguments() != null && getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE) != null;
    }

    /**
     * Casts the host to BaseActivity, so a bundle title requires that host type.
     */
    private void updateTitle() {
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(
                getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Do not hide keyboard when touch happened on Edittext
        if (!(v instanceof EditText)) {
            // This method is for touches that happened outside EditTexts
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
        // Returning false leaves the touch unconsumed, so the views under it still receive it.
        return false;
    }

    // Hide the soft keyboard for focused views
    protected void hideKeyboardForFocus() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    // Hide the soft keyboard for specified view
    protected void hideKeyboardForView(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The default null leaves the current action bar title unchanged in onStart.
     */
    public String getActionBarTitle() {
        return null;
    }

    public boolean isBackButtonEnabled() {
        return true;
    }

}
