/*
 * Lets the user pick one of the contracts saved on the server for a service, or delete one.
 * onCreateView builds the adapter, wires the delete and pick handlers, and at once requests the
 * list through ServiceData.getContracts with the IIN from shared preferences. A pick hands the
 * Contract to the host activity through OnChooseElementListener and then removes this fragment.
 * All requests go to the shared Volley queue, which onStop cancels by the service prefix, and one
 * ProgressDialog field is reused for the first load and for each delete.
 */
package kz.fentabex.egov.mgov.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.adapters.ContractAdapter;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.ServiceData;
import kz.fentabex.egov.mgov.model.Contract;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;
import kz.fentabex.egov.mgov.utils.constants.ServicePrefixEnum;

/**
 * Фрагмент для выбора сохранённого контакта
 */
public class AutofillContactFragment extends BaseFragment {
    // Префикс сервиса
    private String mServicePrefix;

    // Адаптер
    private ContractAdapter mAdapter;

    // Вью и диалог
    private ListView mDataListView;
    private TextView mEmptyListTextView;
    private ProgressDialog mProgressDialog;

    /**
     * Set in onAttach from the host activity, which runs before onCreateView, so it is assigned
     * before any row can be clicked.
     */
    private OnChooseElementListener mCallback; // Коллбэк - вернет данные

    // Интерфейс для взаимодействия с Activity
    public interface OnChooseElementListener {
        void onChooseElement(Contract contract);
    }

    /**
     * All three values go into the argument Bundle so they survive recreation: the prefix is read
     * in onCreate, the phone flag in onCreateView, and the title is applied by
     * BaseFragment.onStart because it is present in the bundle.
     */
    public static AutofillContactFragment newInstance(String servicePrefix, String actionBarTitle, boolean isPhoneNumber) {
        AutofillContactFragment autofillContactFragment = new AutofillContactFragment();

        Bundle args = new Bundle();
        args.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, servicePrefix);
        args.putString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE, actionBarTitle);
        args.putBoolean(ExtrasUtils.EXTRA_IS_PHONE_NUMBER, isPhoneNumber);
        autofillContactFragment.setArguments(args);

        return autofillContactFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServicePrefix = getArguments().getString(ExtrasUtils.EXTRA_SERVICE_PREFIX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Адаптер должен уметь удалять
        mAdapter = new ContractAdapter(getActivity(), getArguments().getBoolean(ExtrasUtils.EXTRA_IS_PHONE_NUMBER));
        // A delete sends the row's adapter id as a decimal string, for example id 42 becomes "42",
        // together with the service prefix and IIN; the row leaves the list only after the server
        // answers with success.
        mAdapter.setOnRemoveClickListener(new ContractAdapter.OnRemoveClickListener() {
            // Пользователь кликнул на кнопку удаления -> удаляем контракт на сервере
            @Override
            public void onRemove(View v, final int position) {
                // Покажем спиннер
                mProgressDialog = ProgressDialog.show(getActivity(), "",
                        getString(R.string.loading_popup));
                // Passed false while the request runs; both the success and the error listener
                // pass true again.
                changeViewState(false);

                // Отправляем запрос
                ServiceData.deleteContract(getActivity(), mServicePrefix, SharedPreferencesUtils.getIin(getActivity()),
                        Long.toString(mAdapter.getItemId(position)), new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                // Убираем спиннер и обновляем список
                                mProgressDialog.dismiss();
                                changeViewState(true);
                                // Removes the row at the position captured when the button was
                                // pressed and refreshes the list locally instead of reloading it;
                                // setting the empty view afterwards makes the empty text appear
                                // once the last row is gone.
                                mAdapter.getItems().remove(position);
                                mAdapter.notifyDataSetChanged();
                                mDataListView.setEmptyView(mEmptyListTextView);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                mProgressDialog.dismiss();
                                changeViewState(true);
                                // On failure the list stays unchanged, and only the technical
                                // error dialog is shown.
                                GlobalUtils.showErrorDialog(getString(R.string.dialog_technical_error), getActivity());
                            }
                        });
            }
        });

        // Подготовим вью
        View fragmentView = inflater.inflate(R.layout.fragment_autofill_contact, container, false);
        mEmptyListTextView = (TextView) fragmentView.findViewById(R.id.empty_list_textview);
        // The K10_01 service gets a message about saved phone numbers, and every other prefix gets
        // the generic no-data text.
        if (mServicePrefix.equals(ServicePrefixEnum.K10_01.get())) {
            mEmptyListTextView.setText(R.string.error_message_no_numbers_saved);
        } else {
            mEmptyListTextView.setText(R.string.no_data_found);
        }
        mDataListView = (ListView) fragmentView.findViewById(android.R.id.list);
        mDataListView.setAdapter(mAdapter);

        // При клике возвращаем выбранный контракт
        mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The Contract reaches the host before the pop and removal run, so the host gets
                // it while this fragment is still attached.
                mCallback.onChooseElement((Contract) parent.getItemAtPosition(position));
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // popBackStack is queued asynchronously; the separate transaction also removes
                // this fragment and plays the close transition.
                getActivity().getSupportFragmentManager().popBackStack();
                transaction.remove(AutofillContactFragment.this);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                transaction.commit();
            }
        });

        // Покажем спиннер и отправлям запрос на список контрактов
        mProgressDialog = ProgressDialog.show(getActivity(), "",
                getString(R.string.loading_popup));
        // The initial load; the ProgressDialog shown just above is dismissed in each listener
        // branch.
        ServiceData.getContracts(getActivity(), mServicePrefix, SharedPreferencesUtils.getIin(getActivity()),
                new Response.Listener<ArrayList<Contract>>() {
                    @Override
                    public void onResponse(ArrayList<Contract> response) {
                        // The answer can arrive after the fragment has detached; getActivity() is
                        // then null, and nothing is touched because onStop already dismissed the
                        // dialog.
                        if (getActivity() == null) return;
                        // An empty list leaves the adapter untouched and only attaches the empty
                        // text view so the message shows.
                        if (response.size() != 0) {
                            // Все прошло удачно
                            mAdapter.setItems(response);
                            mAdapter.notifyDataSetChanged();
                            mProgressDialog.dismiss();
                        } else {
                            // Контрактов нет
                            mDataListView.setEmptyView(mEmptyListTextView);
                            mProgressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) return;
                        // A failed load looks the same as an empty list: the empty text is shown
                        // and no error dialog appears.
                        mDataListView.setEmptyView(mEmptyListTextView);
                        mProgressDialog.dismiss();
                    }
                });

        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Any failure to cast the host is rethrown as a ClassCastException that names the
            // activity.
            mCallback = (OnChooseElementListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnChooseElementListener");
        }
    }

    @Override
    public void onStop() {
        // Выключаем все запросы
        super.onStop();
        // Volley cancels the requests tagged with this prefix, and cancelled requests do not
        // deliver to their listeners, so no late callback touches this screen.
        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(mServicePrefix);

        // Убираем спиннер (проверка на видимость и тд)
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public String getActionBarTitle() {
        return getArguments().getString(ExtrasUtils.EXTRA_ACTIONBAR_TITLE);
    }

    // Делает вью в лист активной или не активной
    private void changeViewState(boolean newStatus) {
        // Only the rows that currently exist as child views are changed, each set to the opposite
        // of newStatus; rows created later by scrolling keep their own state.
        for (int i = 0; i < mDataListView.getChildCount(); i++) {
            mDataListView.getChildAt(i).setFocusable(!newStatus);
            mDataListView.getChildAt(i).setFocusableInTouchMode(!newStatus);
        }
    }
}
