/*
 * Formats EditText content while the user types by inserting the mask's literal characters, where
 * '#' marks a position the user fills.
 */
package kz.fentabex.egov.mgov.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Custom text watcher used to mask EditText content
 */
public class MaskWatcher implements TextWatcher {

    private boolean isRunning = false;
    private boolean isDeleting = false;
    private final String mask;

    /**
     * Constructor
     * @param mask mask to be applied
     */
    public MaskWatcher(String mask) {
        this.mask = mask;
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Flags deletions (more characters replaced than inserted) so afterTextChanged leaves the
        // text alone and backspacing over a literal does not re-add it.
        isDeleting = count > after;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        if (isRunning || isDeleting) {
            return;
        }

        // Editing s fires afterTextChanged again, and isRunning makes that nested call return at
        // once, so at most one literal is added per change.
        isRunning = true;
        int editableLength = s.length();

        if(editableLength < mask.length()){
            // With mask ###-##, typing the third digit gives length 3 and mask[3] is '-', so '-'
            // is appended.
            if(mask.charAt(editableLength)!='#' ){
                s.append(mask.charAt(editableLength));
            } else if(editableLength > 0 && mask.charAt(editableLength - 1)!='#'){
                // Restores a skipped literal: 123 with its dash deleted, plus a typed 4, is 1234.
                // mask[4] is '#' and mask[3] is '-', so '-' is inserted at index 3, giving 123-4.
                s.insert(editableLength-1, mask, editableLength-1, editableLength);
            }
        }

        isRunning = false;
    }

}
