/*
 * Lets the user build a document filter in a dialog from three inputs: a date range chosen through
 * two date pickers in pop-ups, two origin checkboxes of which at most one stays checked, and a
 * document type picked by walking a type tree loaded from the server. The pop-ups fill
 * calendarStart, calendarEnd and mDocumentType. The filter button copies these and the checkbox
 * states into documentFilter, hands it to the host activity's OnFilterSelected callback, then
 * closes the dialog. The host activity must implement that interface, which onAttach checks. The
 * type list loads once the view exists and reloads when a parent type is picked or a chosen type
 * is cleared.
 */
package kz.fentabex.egov.mgov.fragment.electronic_storage;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.components.MGOVPicker;
import kz.fentabex.egov.mgov.logic.personal_dossie.ElectronicStorageData;
import kz.fentabex.egov.mgov.model.electronic_storage.DocumentFilter;
import kz.fentabex.egov.mgov.model.electronic_storage.ElectronicDocumentTypeInfo;
import kz.fentabex.egov.mgov.model.electronic_storage.ElectronicStorageDocumentType;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class ElectronicStorageFilterDialogFragment extends DialogFragment implements DatePicker.OnDateChangedListener {

    /**
     * The host activity implements this and receives the filter when the filter button is pressed.
     */
    public interface OnFilterSelected {
        public void filter(DocumentFilter filter);
    }

    /**
     * True while a type list request is pending; false once it answers or fails.
     */
    private boolean loading;
    private OnFilterSelected mCallback;
    /**
     * The same instance is filled on every apply until the clear button replaces it with a fresh
     * one.
     */
    private DocumentFilter documentFilter;
    private CheckBox mGeneratedTV;
    private CheckBox mUploadedTV;
    private MGOVPicker mDatePickerStartTextView;
    private MGOVPicker mDatePickerEndTextView;
    private MGOVPicker mFileTypePicker;
    private DatePicker mDatePickerStart;
    private DatePicker mDatePickerEnd;
    private CustomDialog mDateStartDialog;
    private CustomDialog mDateEndDialog;
    /**
     * Each bound stays null until a date is confirmed in its pop-up, and clearFilter resets it to
     * null; a null bound is passed on unset.
     */
    private Calendar calendarStart;
    private Calendar calendarEnd;

    private CustomDialog mFileTypeCustomDialog;
    /**
     * Holds the last type tapped in the list, parent or leaf; null means none is chosen, and load
     * then asks for the root level.
     */
    private ElectronicStorageDocumentType mDocumentType;

    private String TAG = "ElectronicStorage";
    private Button mButtonFilter;
    private Button mButtonClearFilter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast fails here, at attach time, if the activity lacks the interface, instead of
            // later when the filter is applied.
            mCallback = (OnFilterSelected) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        documentFilter = new DocumentFilter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_electronic_storage_filter, container, false);
        // The title bar feature has to be requested before the dialog content is shown, so this
        // runs while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mButtonFilter = (Button) rootView.findViewById(R.id.filter_button_filter);
        mButtonClearFilter = (Button) rootView.findViewById(R.id.filter_button_clear);

        mGeneratedTV = (CheckBox) rootView.findViewById(R.id.filter_generated);
        mUploadedTV = (CheckBox) rootView.findViewById(R.id.filter_uploaded);

        mDatePickerStartTextView = ((MGOVPicker) rootView.findViewById(R.id.filter_date_start));
        mDatePickerEndTextView = ((MGOVPicker) rootView.findViewById(R.id.filter_date_end));
        mFileTypePicker = ((MGOVPicker) rootView.findViewById(R.id.file_type_picker));
        // Both pickers start on today's date; a date is only taken when its pop-up's close button
        // is pressed, not on each change.
        final Calendar today = Calendar.getInstance();
        mDatePickerStart = new DatePicker(getActivity());
        mDatePickerStart.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), this);
        mDatePickerStart.setCalendarViewShown(false);
        // Keeps the picker's inner fields from taking focus.
        mDatePickerStart.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        mDateStartDialog = new CustomDialog(getActivity(), 2, mDatePickerStart);
        mDatePickerStartTextView.bindDialog(mDateStartDialog);
        mDateStartDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // The start bound is the chosen day with hour, minute and second set to zero. The
                // label reads day-month-year with the zero-based month shifted by one, so month
                // index 2 shows as 3.
                calendarStart = Calendar.getInstance();
                calendarStart.set(mDatePickerStart.getYear(),
                        mDatePickerStart.getMonth(),
                        mDatePickerStart.getDayOfMonth(),
                        0, 0, 0);
                mDatePickerStartTextView.setText(mDatePickerStart.getDayOfMonth() + "-" + (mDatePickerStart.getMonth() + 1) + "-" + mDatePickerStart.getYear());
                dialog.dismiss();
            }
        });

        // The end picker mirrors the start one, with its own pop-up and close handler.
        mDatePickerEndTextView = ((MGOVPicker) rootView.findViewById(R.id.filter_date_end));
        mDatePickerEnd = new DatePicker(getActivity());
        mDatePickerEnd.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), this);
        mDatePickerEnd.setCalendarViewShown(false);
        mDatePickerEnd.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        mDateEndDialog = new CustomDialog(getActivity(), 2, mDatePickerEnd);
        mDatePickerEndTextView.bindDialog(mDateEndDialog);
        mDateEndDialog.setOnCloseListener(new CustomDialog.OnCloseClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // The end bound is the last millisecond of the chosen day, 23:59:59.999, so the
                // range covers the whole of that day.
                calendarEnd = Calendar.getInstance();
                calendarEnd.set(mDatePickerEnd.getYear(),
                        mDatePickerEnd.getMonth(),
                        mDatePickerEnd.getDayOfMonth(),
                        23, 59, 59);
                calendarEnd.set(Calendar.MILLISECOND, 999);
                mDatePickerEndTextView.setText(mDatePickerEnd.getDayOfMonth() + "-" + (mDatePickerEnd.getMonth() + 1) + "-" + mDatePickerEnd.getYear());
                dialog.dismiss();
            }
        });

        // The pop-up's single extra button is labelled "all". Pressing it closes the list and
        // keeps whatever type was last tapped, so a parent type that has children can itself
        // become the filter.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.single_button, null);
        final ButtonWithLoader childAt = (ButtonWithLoader)layout.getChildAt(0);
        childAt.setText(R.string.all);
        mFileTypeCustomDialog = new CustomDialog(getActivity(), 2,
                R.layout.message_pop_up_electronic_document_upload_document_type, new View[]{layout});
        mFileTypePicker.bindDialog(mFileTypeCustomDialog);
        childAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDocumentType != null){
                    mFileTypePicker.setText(mDocumentType.name.getCurrentLanguageName(getActivity()));
                }
                mFileTypeCustomDialog.dismiss();
            }
        });
        mFileTypeCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        mButtonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unset dates and an unset type go through as null.
                documentFilter.start = calendarStart == null ? null : calendarStart.getTimeInMillis();
                documentFilter.end = calendarEnd == null ? null : calendarEnd.getTimeInMillis();
                documentFilter.generated = mGeneratedTV.isChecked();
                documentFilter.uploaded = mUploadedTV.isChecked();
                documentFilter.type = mDocumentType == null ? null : mDocumentType.code;
                mCallback.filter(documentFilter);
                dismiss();
            }
        });

        mButtonClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh object leaves the instance already handed to the callback unchanged. The
                // callback is not called here, so the list behind the dialog keeps its filter
                // until apply is pressed.
                documentFilter = new DocumentFilter();
                clearFilter();
            }
        });

        mGeneratedTV.setOnCheckedChangeListener(checkBoxChangeListener);
        mUploadedTV.setOnCheckedChangeListener(checkBoxChangeListener);
        return rootView;
    }

    /**
     * Resets every control to its unset state. The type list is reloaded only when a type was
     * chosen, because any pick may have left the list on a lower level; with no type chosen, only
     * the root level was ever loaded.
     */
    private void clearFilter(){
        calendarStart = null;
        calendarEnd = null;
        if(mDocumentType != null){
            mDocumentType = null;
            load();
        }
        mDatePickerStartTextView.setText(null);
        mDatePickerEndTextView.setText(null);
        mFileTypePicker.setText(null);
        mGeneratedTV.setChecked(false);
        mUploadedTV.setChecked(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first type list load needs the pop-up built in onCreateView, so it runs after the
        // view exists.
        load();
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null)
            return;

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog is 80% of the screen width, so 1080 px gives 864 px; the height follows the
        // content.
        int width = (int) (dm.widthPixels * 0.8);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * This type code is requested when no type is chosen, giving the top level of the type tree.
     */
    private static final String DOCUMENT_TYPE_ROOT = "core";

    /**
     * Keeps at most one of the two checkboxes checked: when a change leaves both checked, the
     * other one is unchecked. For example, checking generated while uploaded is checked sets
     * uploaded to false. That change calls this listener again, but it stops because both boxes
     * are no longer checked.
     */
    private CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mGeneratedTV.isChecked() && mUploadedTV.isChecked()){
               if(buttonView.getId() == mGeneratedTV.getId()){
                   mUploadedTV.setChecked(!isChecked);
               }else if(buttonView.getId() == mUploadedTV.getId()){
                   mGeneratedTV.setChecked(!isChecked);
               }
            }
        }
    };

    private String getSelectedDocumentType(){
        if(mDocumentType == null){
            return DOCUMENT_TYPE_ROOT;
        }else {
            return mDocumentType.code;
        }
    }

    /**
     * Used for type load errors: closing the error message also closes this filter dialog.
     */
    private CustomDialog.OnCloseClickListener errorDialogCloseListener = new CustomDialog.OnCloseClickListener() {
        @Override
        public void onClick(CustomDialog dialog) {
            dialog.dismiss();
            ElectronicStorageFilterDialogFragment.this.dismiss();
        }
    };

    /**
     * Fetches the children of the selected type, or the root level when none is selected, and puts
     * them into the type pop-up. The pop-up's button shows a loader and the picker stays disabled
     * until the answer arrives.
     */
    private void load() {
        loading = true;
        mFileTypeCustomDialog.getCloseButton().toggleLoader(true);
        mFileTypePicker.setEnabled(false);
        ElectronicStorageData.GetElectronicStorageDocumentType(getActivity(), getSelectedDocumentType(), new Response.Listener<ElectronicDocumentTypeInfo>() {
            @Override
            public void onResponse(final ElectronicDocumentTypeInfo info) {
                mFileTypeCustomDialog.getCloseButton().toggleLoader(false);
                mFileTypePicker.setEnabled(true);
                // Taps read from this response's own list, so each position matches the item just
                // shown.
                mFileTypeCustomDialog.setItems(info.documentTypeList.toArray(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ElectronicStorageDocumentType pickedType = info.documentTypeList.get(position);
                        mDocumentType = pickedType;
                        // Picking a parent drills down: its children replace the list in the
                        // pop-up, which stays open. A leaf ends the walk, sets the label and
                        // closes the pop-up.
                        if(pickedType.hasChildren){
                            load();
                        }else {
                            mFileTypePicker.setText(mDocumentType.name.getCurrentLanguageName(getActivity()));
                            mFileTypeCustomDialog.dismiss();
                        }
                    }
                });
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the loader stops and the shared handler shows the message with the
                // listener that closes this dialog.
                mFileTypeCustomDialog.getCloseButton().toggleLoader(false);
                GlobalUtils.handleHttpError(getActivity(), error, errorDialogCloseListener);
                loading = false;
            }
        });
    }

    /**
     * Dates are read from the pickers when their pop-ups close, so per-change events are ignored
     * here.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


    }
}
