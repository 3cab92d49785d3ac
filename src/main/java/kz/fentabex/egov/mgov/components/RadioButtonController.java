/*
 * Enforces single selection over any list of RadioButtons. It registers itself as each button's
 * checked-change listener. When one becomes checked, it unchecks all the others.
 * getCheckedButtonIndex reports the checked button's position in that list.
 */
package kz.fentabex.egov.mgov.components;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class RadioButtonController implements CompoundButton.OnCheckedChangeListener {

    private List<RadioButton> mRadioButtons = new ArrayList<>();

    public void setRadioButtons(List<RadioButton> radioButtons) {
        // The given list is kept, not copied. Any listener already on each button is replaced by
        // this controller.
        this.mRadioButtons = radioButtons;
        for (RadioButton raidoButton : mRadioButtons) {
            raidoButton.setOnCheckedChangeListener(this);
        }
    }

    public int getCheckedButtonIndex() {
        for (int index = 0; index < mRadioButtons.size(); index++) {
            if (mRadioButtons.get(index).isChecked()) return index;
        }
        // -1 means no button in the list is checked, including when the list is empty.
        return -1;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) processRadioButtonClick(buttonView);
    }

    private void processRadioButtonClick(CompoundButton buttonView) {
        for (RadioButton raidoButton : mRadioButtons) {
            if (raidoButton == buttonView) continue;
            // Unchecking fires onCheckedChanged with false, which the isChecked guard ignores, so
            // this does not recurse.
            raidoButton.setChecked(false);
        }
    }

}
