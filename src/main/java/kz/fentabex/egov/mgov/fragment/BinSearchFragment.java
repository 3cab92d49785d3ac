/*
 * Search screen for a legal entity by its 12-character BIN. Find sends the text to
 * UserData.getOrganization: a result with a BIN opens OrganizationDetailFragment, a result without
 * one shows its description in a dialog, and an HTTP error shows a dialog, with a dedicated
 * message for 404. A link opens the advanced search instead, unless the factory turned it off. The
 * service prefix selects the title and also serves as the Volley tag that onDestroyView cancels.
 */
package kz.fentabex.egov.mgov.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.BaseServiceActivity;
import kz.fentabex.egov.mgov.components.ButtonWithLoader;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.UserData;
import kz.fentabex.egov.mgov.model.Organization;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.ServiceListManager;

/**
 * Service 30_11 - Поиск юридического лица по БИН
 */
public class BinSearchFragment extends BaseServiceFragment implements TextWatcher, View.OnClickListener {
    // Префикс сервиса
    private String mServicePrefix;

    // Вью
    private TextView mBinQuestionTextView;
    private EditText mBinEditText;
    private ButtonWithLoader mFindButton;

    // Если true, то ссылка на расширенный поиск видна
    private boolean mHasAdvancedSearch;

    // Уже введенный бин
    private String mBin;

    // Создает фрагмент
    public static BinSearchFragment newInstance(String servicePrefix, boolean hasAdvanceSearch) {
        // The one-argument factory stores no BIN, so the field starts empty.
        BinSearchFragment serviceInformationFragment = new BinSearchFragment();

        Bundle args = new Bundle();
        args.putBoolean(ExtrasUtils.EXTRA_ADVANCED_SEARCH, hasAdvanceSearch);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        serviceInformationFragment.setArguments(args);

        return serviceInformationFragment;
    }

    // То же самое, но с BIN-ом
    public static BinSearchFragment newInstance(String servicePrefix, boolean hasAdvanceSearch, String bin) {
        BinSearchFragment serviceInformationFragment = new BinSearchFragment();

        Bundle args = new Bundle();
        args.putBoolean(ExtrasUtils.EXTRA_ADVANCED_SEARCH, hasAdvanceSearch);
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        args.putString(ExtrasUtils.EXTRA_BIN, bin);
        serviceInformationFragment.setArguments(args);

        return serviceInformationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
        // The default true applies only when the key is absent, and both factories always set it.
        mHasAdvancedSearch = getArguments().getBoolean(ExtrasUtils.EXTRA_ADVANCED_SEARCH, true);
        // The default "" is returned both when no BIN was stored and when a null BIN was passed to
        // the second factory, so setText in onViewCreated never receives null.
        mBin = getArguments().getString(ExtrasUtils.EXTRA_BIN, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_service_30_11_search, container, false);
        mBinQuestionTextView = (TextView) fragmentView.findViewById(R.id.bin_question_textview);
        mBinQuestionTextView.setOnClickListener(this);
        // With advanced search off, the link is hidden, but its click handler stays attached.
        if (!mHasAdvancedSearch) mBinQuestionTextView.setVisibility(View.GONE);
        mBinEditText = (EditText) fragmentView.findViewById(R.id.bin_edittext);
        mBinEditText.addTextChangedListener(this);
        mFindButton = (ButtonWithLoader) fragmentView.findViewById(R.id.find_button);
        mFindButton.setOnClickListener(this);
        // Losing focus hides the keyboard that belongs to the BIN field.
        mBinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboardForView(v);
                }
            }
        });
        ((BaseServiceActivity) getActivity()).showHeader(true);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Setting the text fires onTextChanged, so a preset BIN of exactly 12 characters also
        // hides the warning.
        super.onViewCreated(view, savedInstanceState);

        // Установим BIN, если уже указали
        mBinEditText.setText(mBin);
    }

    @Override
    public String getActionBarTitle() {
        // The title is the name of the service that the service list manager returns for this
        // prefix.
        return ServiceListManager.getInstance(getActivity()).getServiceById(mServicePrefix).getName().toString();
    }

    @Override
    public void onClick(View view) {
        // Обработаем нажатия кнопок
        switch (view.getId()) {
            case R.id.find_button:
                // Only the length is checked here: "123456789012" sends a request, while 11
                // characters only reveal the warning and send nothing.
                if (mBinEditText.getText().length() == 12) {
                    // Отправим запрос на получение информации по организации
                    mFindButton.toggleLoader(true);
                    // The link and the field stay disabled while the request runs, and both
                    // listeners enable them again.
                    mBinQuestionTextView.setEnabled(false);
                    mBinEditText.setEnabled(false);
                    UserData.getOrganization(getActivity(), mServicePrefix, mBinEditText.getText().toString(),
                            new Response.Listener<Organization>() {
                                @Override
                                public void onResponse(Organization response) {
                                    mFindButton.toggleLoader(false);
                                    mBinQuestionTextView.setEnabled(true);
                                    mBinEditText.setEnabled(true);

                                    // A response with a null BIN means the entity was not found,
                                    // and its description is shown instead.
                                    if (response.bin != null) {
                                        // Нашли - покажем фрагмент с информацией
                                        OrganizationDetailFragment organizationDetailFragment = OrganizationDetailFragment.newIntance(mServicePrefix, response);
                                        // The result screen replaces this one and is added to the
                                        // back stack, so Back returns to the search with its view
                                        // rebuilt.
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.container, organizationDetailFragment).addToBackStack(null).commit();
                                    } else {
                                        // Не нашли - покажем диалог
                                        CustomDialog onFailureDialog = new CustomDialog(getActivity(), 2);
                                        onFailureDialog.setTitle("Сообщение");
                                        onFailureDialog.setMessage(response.description.toString());
                                        onFailureDialog.show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // Выключим спиннер
                                    mFindButton.toggleLoader(false);
                                    mBinQuestionTextView.setEnabled(true);
                                    mBinEditText.setEnabled(true);

                                    // 404 тоже здесь прилетает - обработаем
                                    if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 404) {
                                        GlobalUtils.showErrorDialog(getString(R.string.data_not_found_404), getActivity());
                                    } else {
                                        // Показываем диалог как обычно
                                        GlobalUtils.handleHttpError(getActivity(), volleyError);
                                    }
                                }
                            });
                } else {
                    // Проверим длину - нужно 12 символов
                    getView().findViewById(R.id.warning_text).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bin_question_textview:
                // Passes the same advanced-search flag on to the advanced search screen.
                AdvancedOrganizationSearchFragment advancedOrganizationSearchFragment = AdvancedOrganizationSearchFragment.newIntance(mServicePrefix, mHasAdvancedSearch);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, advancedOrganizationSearchFragment).addToBackStack(null).commit();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the requests tagged with this prefix when the view is torn down, so their
        // listeners do not run against destroyed views.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);
    }

    // Нужно только, чтобы проверять - нужно ли убрать текст с предупреждением
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The warning is only hidden here once the text reaches 12 characters; shortening the text
        // does not show it again, and only a Find click does.
        if (mBinEditText.getText().length() == 12) {
            getView().findViewById(R.id.warning_text).setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public String getServicePrefix() {
        return mServicePrefix;
    }
}
