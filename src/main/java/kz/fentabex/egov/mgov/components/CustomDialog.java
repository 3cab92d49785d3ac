/*
 * Builds a dialog from one inflated template that holds a title, a scrollable message, a content
 * container and either a single close button or an OK/Cancel bar, chosen by the type given to a
 * constructor. Every constructor funnels into initDialog, which fixes the button layout once.
 * Later setters that touch buttons check the stored type and do nothing for the other layout. The
 * content container is shared by custom views, item lists, empty-data text and the loading
 * placeholder. addContentView empties it and hides the message, while setMessage hides the
 * container again unless a custom view was passed at construction.
 */
package kz.fentabex.egov.mgov.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.SearchArrayAdapter;
import kz.fentabex.egov.mgov.utils.GlobalUtils;

public class CustomDialog extends Dialog {

    public static final int DIALOG_TYPE_OKCANCEL = 1;
    public static final int DIALOG_TYPE_CLOSE = 2;
    /**
     * Id given to every ListView the setItems overloads create, so the list can be found again
     * inside the content container.
     */
    private static final int DIALOG_ITEM_LIST_ID = 1;
    private LinearLayout mLinearLayout;
    private ScrollView mScroolViewMessage;
    private TextView titleView;
    private TextView messageView;
    private ButtonWithLoader closeButton;
    private ButtonWithLoader cancelButton;
    private ButtonWithLoader okButton;
    private int type;
    /**
     * Set only when a non-null view reaches initDialog; setMessage reads it to keep that view
     * visible beside the message.
     */
    private boolean mHasCustomView = false;
    /**
     * Set only by the four-argument constructor, and added to the button row only when the type is
     * DIALOG_TYPE_CLOSE.
     */
    private View[] mExtraButtons;

    public CustomDialog(Context context, int type) {
        super(context);
        View contentView = null;
        // With no content view the container stays hidden until setItems, setEmptyData or
        // toggleDataLoading fills it.
        initDialog(contentView, type, false);
    }

    public CustomDialog(Context context, int dialogType, int contentView) {
        super(context);
        View inflateContentView = View.inflate(getContext(), contentView, null);
        initDialog(inflateContentView, dialogType, false);
    }

    public CustomDialog(Context context, int dialogType, int contentView, View[] extraRightBtns) {
        super(context);
        // Must be assigned before initDialog, because initDialog reads it while building the
        // close-button row.
        mExtraButtons = extraRightBtns;
        View inflateContentView = View.inflate(getContext(), contentView, null);
        initDialog(inflateContentView, dialogType, false);
    }

    public CustomDialog(Context context, int dialogType,  View contentView) {
        super(context);
        initDialog(contentView, dialogType, false);
    }

    public CustomDialog(Context context, int dialogType, boolean fullHeight) {
        super(context);
        initDialog(null, dialogType, fullHeight);
    }

    /**
     * requestWindowFeature has to run before setContentView, which is why the template is
     * installed only near the end. The window width is set to the screen width minus
     * GlobalUtils.pixelsToDp(context, 40).
     */
    protected void initDialog(View contentView, int dialogType, boolean fullHeight) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = View.inflate(getContext(), R.layout.template_dialog, null);
        type = dialogType;
        mLinearLayout = (LinearLayout)dialogView.findViewById(R.id.llDialogViewContainer);
        if (contentView != null) {
            mHasCustomView = true;
            mLinearLayout.addView(contentView);
        } else {
            mLinearLayout.setVisibility(View.GONE);
        }

        titleView = (TextView) dialogView.findViewById(R.id.tvDialogTitle);
        messageView = (TextView) dialogView.findViewById(R.id.tvDialogMessage);
        mScroolViewMessage = (ScrollView) dialogView.findViewById(R.id.scroolViewMessage);
        closeButton = (ButtonWithLoader) dialogView.findViewById(R.id.closeButton);
        // Any type other than DIALOG_TYPE_CLOSE, not just DIALOG_TYPE_OKCANCEL, gets the OK/Cancel
        // bar.
        if (dialogType == DIALOG_TYPE_CLOSE) {
            if (mExtraButtons != null) {
                LinearLayout buttonsContainer = (LinearLayout)dialogView.findViewById(R.id.buttons_container);

                for (View view : mExtraButtons) {
                    buttonsContainer.addView(view);
                }
            }
            closeButton.setText(R.string.close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialog.this.dismiss();
                }
            });

        } else {
            closeButton.setVisibility(View.GONE);
            ((LinearLayout)dialogView.findViewById(R.id.llDialogOkCancelBar)).setVisibility(View.VISIBLE);
            cancelButton = (ButtonWithLoader) dialogView.findViewById(R.id.button2);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // cancel() rather than dismiss(), so a listener registered through
                    // setOnCancelListener is notified.
                    CustomDialog.this.cancel();
                }
            });
            // No click listener is attached here; the OK action comes only from setOnOkListener.
            okButton = (ButtonWithLoader) dialogView.findViewById(R.id.button1);
        }

        setContentView(dialogView);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = metrics.widthPixels - GlobalUtils.pixelsToDp(getContext(), 40);

        // Only a full-height dialog overrides the height; otherwise the window keeps its default
        // height.
        if (fullHeight) {
            lp.height = metrics.heightPixels - GlobalUtils.pixelsToDp(getContext(), 40);
        }
    }

    public View[] getExtraButtons() {
        return mExtraButtons;
    }

    public void setIcon(int id) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title, int icon) {
        setTitle(title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    public void setTitle(int resId, int icon) {
        setTitle(getContext().getString(resId), icon);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    /**
     * A list added earlier by setItems is hidden again by this call when the dialog was built
     * without a content view, because mHasCustomView is false.
     */
    public void setMessage(String msg){
        messageView.setText(msg);
        mScroolViewMessage.setVisibility(View.VISIBLE);

        if(!mHasCustomView) {
            mLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up R.id.file_name inside the container, so it has an effect only when the content view
     * holds that id.
     */
    public void setFileName(String fileName) {
        TextView fileNameTextView = (TextView)getContentView().findViewById(R.id.file_name);
        if (fileNameTextView != null) {
            fileNameTextView.setVisibility(View.VISIBLE);
            fileNameTextView.setText(fileName);
        }
    }

    public void setItems(int id, AdapterView.OnItemClickListener listener) {
        setItems(getContext().getResources().getStringArray(id), listener);
    }

    /**
     * Copies the strings into a list and hands it to the List overload without a search box.
     */
    public void setItems(String[] items, AdapterView.OnItemClickListener listener) {
        ArrayList<Object> list = new ArrayList<>();
        for (String item :
                items) {
            list.add(item);
        }
        setItems(list, listener);
    }

    /**
     * A null array becomes an empty list, giving an empty ListView.
     */
    public void setItems(Object[] items, AdapterView.OnItemClickListener listener) {
        ArrayList<Object> list = new ArrayList<>();
        if (items != null) {
            for (Object item:
                    items) {
                list.add(item);
            }
        }
        setItems(list, listener);
    }

    public void setItems(List<?> items, AdapterView.OnItemClickListener listener) {
        setItems(items, listener, false);
    }

    /**
     * Wraps the list in a SearchArrayAdapter through an unchecked cast. With a search box, the
     * list is placed under the search layout, and each edit passes the whole current text to
     * arrayAdapter.search. Either way addContentView replaces whatever the container held.
     */
    public void setItems(List<?> items, AdapterView.OnItemClickListener listener, boolean hasSearchEditText) {
        ListView listView = new ListView(getContext());
        listView.setDivider(new ColorDrawable(getContext().getResources().getColor(R.color.gray_lighter)));
        listView.setDividerHeight(GlobalUtils.pixelsToDp(getContext(), 1));
        listView.setSelector(R.drawable.mgov_list_item);
        listView.setId(DIALOG_ITEM_LIST_ID);

        final SearchArrayAdapter<Object> arrayAdapter = new SearchArrayAdapter<>(getContext(),
                R.layout.row_dialog_list_item,
                (List<Object>) items);

        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(listener);

        if (hasSearchEditText) {
            LinearLayout dialogItemsLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.search_layout, null, false);
            EditText searchEditText = (EditText) dialogItemsLayout.findViewById(R.id.search_edit_text);
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    arrayAdapter.search(s);
                }
            });
            dialogItemsLayout.addView(listView);
            addContentView(dialogItemsLayout);
        } else {
            addContentView(listView);
        }
    }

    public void setItems(ArrayList<Serializable[]> items, AdapterView.OnItemClickListener listener) {
        // A raw ArrayList of plain items also binds here at compile time; it gets the plain list.
        if (!items.isEmpty() && !(((List<?>) items).get(0) instanceof Serializable[])) { setItems(items, listener, false); return; }
        // Reached for an empty list or when the first element is an array; every later element is
        // then treated as an array too.
        ListView listView = new ListView(getContext());
        listView.setDivider(new ColorDrawable(getContext().getResources().getColor(R.color.gray_lighter)));
        listView.setDividerHeight(GlobalUtils.pixelsToDp(getContext(), 1));
        listView.setSelector(R.drawable.mgov_list_item);
        listView.setId(DIALOG_ITEM_LIST_ID);

        // Flattens the arrays so that every element becomes its own row. For example, {a, b} and
        // {c} give the three rows a, b and c. A plain ArrayAdapter is used, so there is no search.
        ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.row_dialog_list_item);
        for (Serializable[] pairs : items
                ) {
            for(int i = 0; i < pairs.length; i++) {
                arrayAdapter.add(pairs[i]);
            }
        }

        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(listener);
        addContentView(listView);
    }

    /**
     * Same ListView setup as the other overloads, but the divider uses the list_divider colour and
     * the caller supplies the adapter.
     */
    public void setItems(BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
            ListView listView = new ListView(getContext());
            listView.setDivider(new ColorDrawable(getContext().getResources().getColor(R.color.list_divider)));
            listView.setDividerHeight(GlobalUtils.pixelsToDp(getContext(), 1));
            listView.setSelector(R.drawable.mgov_list_item);
            listView.setId(DIALOG_ITEM_LIST_ID);

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(listener);

            addContentView(listView);
    }

    /**
     * Removes every earlier child, including a custom view passed at construction, so the
     * container only ever shows the latest list or text.
     */
    private void addContentView(View view) {
        mScroolViewMessage.setVisibility(View.GONE);
        mLinearLayout.setVisibility(View.VISIBLE);
        mLinearLayout.removeAllViews();
        mLinearLayout.addView(view);
    }

    public LinearLayout getContentView(){
        return mLinearLayout;
    }


    /**
     * okButton is assigned only for non-close types, so the type check keeps this from touching
     * the unassigned field.
     */
    public void setOnOkListener(View.OnClickListener listener){
        if (type != DIALOG_TYPE_CLOSE) {
            okButton.setOnClickListener(listener);
        }
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        if (type == DIALOG_TYPE_CLOSE) {
            closeButton.setOnClickListener(listener);
        }
    }

    public void setOnCloseListener(final OnCloseClickListener closeClickListener) {
        if (type == DIALOG_TYPE_CLOSE) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeClickListener.onClick(CustomDialog.this);
                }
            });
        }
    }

    public void setCloseButtonLabel(String label) {
        if (type == DIALOG_TYPE_CLOSE) {
            closeButton.setText(label);
        }
    }

    public void setCloseButtonLabel(int id) {
        if (type == DIALOG_TYPE_CLOSE) {
            closeButton.setText(getContext().getResources().getString(id));
        }
    }

    /**
     * The check is for DIALOG_TYPE_OKCANCEL exactly; a dialog made with any other non-close type
     * has the bar, but this setter leaves its label unchanged.
     */
    public void setOKButtonLabel(int id) {
        if (type == DIALOG_TYPE_OKCANCEL) {
            okButton.setText(getContext().getResources().getString(id));
        }
    }

    public void setCancelButtonLabel(int id) {
        if (type == DIALOG_TYPE_OKCANCEL) {
            cancelButton.setText(getContext().getResources().getString(id));
        }
    }

    public ButtonWithLoader getCloseButton() {
        return closeButton;
    }

    /**
     * Null for DIALOG_TYPE_CLOSE dialogs, since the cancel button is looked up only in the
     * OK/Cancel branch.
     */
    public ButtonWithLoader getCancelButton() {
        return cancelButton;
    }

    public ButtonWithLoader getOkButton() {
        return okButton;
    }

    /**
     * Routes the int overload to the template's title view, because FEATURE_NO_TITLE removed the
     * window title.
     */
    @Override
    public void setTitle(int titleResId) {
        setTitle(getContext().getString(titleResId));
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    /**
     * Replaces the container content with one padded text view showing the given message.
     */
    public void setEmptyData(String message) {
        clearContentView();
        TextView textView = new TextView(getContext());
        int padding = GlobalUtils.pixelsToDp(getContext(), 10);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(message);
        addContentView(textView);
    }

    public void clearContentView(){
        getContentView().removeAllViews();
    }

    /**
     * Shows the loader on the OK button or the close button, whichever the type has, and disables
     * the first child of the container while loading. If the container is empty, a loading text is
     * added instead. A later call with false then finds that text as the first child and
     * re-enables it.
     */
    public void toggleDataLoading(boolean show) {
        if(type == DIALOG_TYPE_CLOSE) {
            getCloseButton().toggleLoader(show);
        } else if (type == DIALOG_TYPE_OKCANCEL) {
            getOkButton().toggleLoader(show);
        }
        // findViewById works here only because initDialog already installed the template with
        // setContentView.
        ViewGroup vg = (LinearLayout) findViewById(R.id.llDialogViewContainer);
        View contentView = vg.getChildAt(0);
        if (contentView != null) {
            contentView.setEnabled(!show);
        } else {
            TextView textView = new TextView(getContext());
            int padding = GlobalUtils.pixelsToDp(getContext(), 10);
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(R.string.loading_popup);
            addContentView(textView);
        }
    }

    /**
     * Same visibility handling as the String overload, but keeps the span styling of the text.
     */
    public void setMessage(Spanned message) {
        messageView.setText(message);
        mScroolViewMessage.setVisibility(View.VISIBLE);

        if(!mHasCustomView){
            mLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the dialog itself, so the handler can dismiss it or read its views.
     */
    public interface OnCloseClickListener {
        void onClick(CustomDialog dialog);
    }
}
