/*
 * Shows the list of personal-dossier sections, loads the user's subscription state for them, and
 * routes a tap on a section either to its detail screen or to an explanatory dialog. newInstance
 * packs the starting section, the hidden sections and the profile into the argument Bundle, and
 * onCreate reads them back. onViewCreated starts the request, and its callback builds the adapter
 * from GetSections and the server's subscription list. openSection asks that adapter for the
 * section's status before goToSection swaps in a detail fragment. A ViewFlipper switches between
 * the loading, error and list layouts, and every switch needs the fragment's view to exist.
 */
package kz.fentabex.egov.mgov.fragment.personal_dossie;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.adapters.personal_dossie.PersonalDossieAdapter;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.AccommodationQueueFragment;
import kz.fentabex.egov.mgov.fragment.AddressSettingsFragment;
import kz.fentabex.egov.mgov.fragment.AutoFragment;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.ChildrenInformationFragment;
import kz.fentabex.egov.mgov.fragment.ClinicAttachmentsFragment;
import kz.fentabex.egov.mgov.fragment.DebtorRegistersFragment;
import kz.fentabex.egov.mgov.fragment.DocumentListSettingsFragment;
import kz.fentabex.egov.mgov.fragment.DriverLicenceFragment;
import kz.fentabex.egov.mgov.fragment.HealthInsuranceFragment;
import kz.fentabex.egov.mgov.fragment.IndividualEntrepreneurFragment;
import kz.fentabex.egov.mgov.fragment.LegalParticipantFragment;
import kz.fentabex.egov.mgov.fragment.LicenseFragment;
import kz.fentabex.egov.mgov.fragment.MaritalFragment;
import kz.fentabex.egov.mgov.fragment.PaymentCardsFragment;
import kz.fentabex.egov.mgov.fragment.RealtyFragment;
import kz.fentabex.egov.mgov.fragment.SocialStatusFragment;
import kz.fentabex.egov.mgov.logic.personal_dossie.UserData;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.personal_dossie.PairSectionCode;
import kz.fentabex.egov.mgov.model.personal_dossie.PersonProfileSections;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;

/**
 * A list fragment that also listens for its own list's item clicks. The adapter, and so every
 * status check, exists only after a non-empty server response.
 */
public class SectionListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The ListView is also the LAYOUT_USER child of the flipper, so showing the list means
     * flipping to this view itself.
     */
    private ListView mSections;
    /**
     * The flipper holds the loading, error and list layouts as children, and only one of them is
     * visible at a time.
     */
    private ViewFlipper mSwitcher;
    private PersonProfile mPersonProfile;

    /**
     * These IDs name children of the flipper, not separate screens. setLayout turns each ID into a
     * child index at the time it is called.
     */
    private static final int LAYOUT_PROCESSING = R.id.loadingLayout;
    private static final int LAYOUT_ERROR = R.id.errorLayout;
    private static final int LAYOUT_USER = R.id.listViewSections;

    /**
     * This is the section to open automatically once the first load succeeds. It is null when no
     * section was requested, and onViewCreated sets it to null after the first request.
     */
    private PairSectionCode mCode;
    /**
     * Every value in this array is left out of the list that GetSections builds. The array must be
     * non-null, because Arrays.asList throws on a null array.
     */
    private SectionsEnum[] hidenSections;
    /**
     * This field stays null until a response with at least one subscription arrives. openSection
     * dereferences it, so it must be set before any section is opened.
     */
    private PersonalDossieAdapter mAdapter;
    /**
     * The avatar is static, so it is shared by every instance and is not part of the Bundle. Each
     * call to newInstance overwrites it for all existing list fragments, and every section
     * fragment opened from here receives the current value.
     */
    private static Bitmap mAvatar;
    
    /**
     * The factory writes into the caller's Bundle, so args must be non-null and it is changed in
     * place. The code, the hidden sections and the profile are stored under ExtrasUtils keys as
     * Serializable values, which is how onCreate gets them back. The avatar goes into the static
     * field instead.
     */
    public static SectionListFragment newInstance(Bundle args, PairSectionCode code, SectionsEnum[] hidenSections, PersonProfile personProfile, Bitmap avatar) {
        SectionListFragment fragment = new SectionListFragment();
        args.putSerializable(ExtrasUtils.PAIR_SECTION_CODE, code);
        args.putSerializable(ExtrasUtils.HIDEN_SECTIONS, hidenSections);
        args.putSerializable(ExtrasUtils.PERSONAL_PROFILE, personProfile);
        mAvatar = avatar;
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance. The
        // casts must match the types stored there.
        mCode = (PairSectionCode) getArguments().getSerializable(ExtrasUtils.PAIR_SECTION_CODE);
        hidenSections = (SectionsEnum[]) getArguments().getSerializable(ExtrasUtils.HIDEN_SECTIONS);
        mPersonProfile = (PersonProfile) getArguments().getSerializable(ExtrasUtils.PERSONAL_PROFILE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it, and the fragment manager adds it to the
        // container.
        View view = inflater.inflate(R.layout.fragment_user_detail_sections, container, false);

        mSwitcher = (ViewFlipper) view.findViewById(R.id.viewFlipper1);

        mSections = (ListView) view.findViewById(LAYOUT_USER);
        // The fragment is registered as the click handler, so onItemClick receives taps on any
        // row.
        mSections.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The request runs here rather than in onCreateView because setLayout calls getView(),
        // which is only non-null once onCreateView has returned. It runs again whenever the view
        // is recreated, such as on return from the back stack, so mCode is cleared after the
        // first request and the section is opened only once.
        GetUserSections(mCode);
        mCode = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on the adapter returning PairSectionCode items for each position. Those
        // items are the ones GetSections built, so a tap runs through the same status check as an
        // automatic open.
        openSection((PairSectionCode) parent.getItemAtPosition(position));
    }

    /**
     * A null clickedSection only loads the list. A non-null one also opens that section right
     * after the list is shown. The loading layout goes up first, so the user sees progress while
     * the request runs.
     */
    private void GetUserSections(final PairSectionCode clickedSection) {
        setLayout(LAYOUT_PROCESSING);
        UserData.GetUserSections(getActivity(), new Response.Listener<PersonProfileSections>() {
            @Override
            public void onResponse(PersonProfileSections sections) {
                // The response can arrive after the view is destroyed, for example when the user
                // navigates away. setLayout would then fail on a null getView(), so the callback
                // stops here.
                if (getView() == null) return;
                // An empty subscription list counts as failure and shows the error layout rather
                // than an empty list. In that case mAdapter keeps its previous value.
                if (sections.subscriptionInfoList.size() > 0) {
                    // The adapter pairs the visible sections with the server's subscription
                    // records. openSection later asks it for a section's status.
                    mAdapter = new PersonalDossieAdapter(getActivity(), GetSections(), sections.subscriptionInfoList);
                    mSections.setAdapter(mAdapter);
                    setLayout(LAYOUT_USER);
                    // The section is opened only after the adapter is set, because openSection
                    // reads its status from mAdapter.
                    if (clickedSection != null)
                        openSection(clickedSection);
                } else {
                    setLayout(LAYOUT_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getView() == null) return;
                // A network or server error also ends on the error layout. Nothing retries here,
                // and the next attempt happens when onViewCreated runs again.
                setLayout(LAYOUT_ERROR);
            }
        });

    }

    /**
     * The list is built in a fixed order of 17 entries, each pairing an icon, a title string and a
     * section code. A section is skipped when it appears in hidenSections. For example, hiding
     * PP_REALTY and PP_MSIGN gives 15 entries, and the rest keep this order. An empty array shows
     * all 17.
     */
    private ArrayList<PairSectionCode> GetSections() {
        ArrayList<PairSectionCode> list = new ArrayList<>();
        // Each check builds a fresh list view of the array, so duplicate entries in hidenSections
        // do no harm.
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_HEALTH_INSURANCE)) {
            list.add(new PairSectionCode(R.drawable.icn_health_insurance, R.string.title_health_insurance, SectionsEnum.PP_HEALTH_INSURANCE));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_ADDRESS)) {
            list.add(new PairSectionCode(R.drawable.icn_address, R.string.title_addresses, SectionsEnum.PP_ADDRESS));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_DOCUMENT)) {
            list.add(new PairSectionCode(R.drawable.icn_identity_documents, R.string.title_Documents, SectionsEnum.PP_DOCUMENT));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_LEGAL_PARTICIPANT)) {
            list.add(new PairSectionCode(R.drawable.icn_participant_legal_entities, R.string.title_legal_participant, SectionsEnum.PP_LEGAL_PARTICIPANT));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_MARRIAGE)) {
            list.add(new PairSectionCode(R.drawable.icn_marital_status, R.string.title_marital_status, SectionsEnum.PP_MARRIAGE));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_SOCIAL_STATUS)) {
            list.add(new PairSectionCode(R.drawable.icn_social_status, R.string.title_social_status, SectionsEnum.PP_SOCIAL_STATUS));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_REALTY)) {
            list.add(new PairSectionCode(R.drawable.icn_property, R.string.title_real_estate, SectionsEnum.PP_REALTY));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_DRIVER_LICENSE)) {
            list.add(new PairSectionCode(R.drawable.icn_driver_license, R.string.title_drivers_licence, SectionsEnum.PP_DRIVER_LICENSE));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_LICENSE)) {
            list.add(new PairSectionCode(R.drawable.icn_license_information, R.string.title_licence_info, SectionsEnum.PP_LICENSE));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_TRANSPORT)) {
            list.add(new PairSectionCode(R.drawable.icn_transport_information, R.string.title_transport_info, SectionsEnum.PP_TRANSPORT));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_DEBTOR_REGISTER)) {
            list.add(new PairSectionCode(R.drawable.icn_debtor_registers, R.string.title_debtor_registers, SectionsEnum.PP_DEBTOR_REGISTER));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_CLINIC_ATTACHMENT)) {
            list.add(new PairSectionCode(R.drawable.icn_clinic_attachments, R.string.title_clinic_attachments, SectionsEnum.PP_CLINIC_ATTACHMENT));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_INDIVIDUAL_ENTREPRENEUR)) {
            list.add(new PairSectionCode(R.drawable.icn_individual_entrepreneur, R.string.title_individual_entrepreneur, SectionsEnum.PP_INDIVIDUAL_ENTREPRENEUR));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_ACCOMMODATION_QUEUE)) {
            list.add(new PairSectionCode(R.drawable.icn_queue_housing, R.string.title_accommodation_queue, SectionsEnum.PP_ACCOMMODATION_QUEUE));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_PRESCHOOL_QUEUE)) {
            list.add(new PairSectionCode(R.drawable.icn_kindergarden, R.string.title_children_information, SectionsEnum.PP_PRESCHOOL_QUEUE));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_PROCESSING_KZ)) {
            // This entry and the next share the same icon and differ only in their title and code.
            list.add(new PairSectionCode(R.drawable.icn_payment_cards, R.string.title_payment_cards_main_header, SectionsEnum.PP_PROCESSING_KZ));
        }
        if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_MSIGN)) {
            list.add(new PairSectionCode(R.drawable.icn_payment_cards, R.string.title_msig_main_header, SectionsEnum.PP_MSIGN));
        }
        return list;
    }

    /**
     * The flipper works with child indexes, so the ID is first resolved to a view and then to that
     * view's index among the flipper's children. getView() must be non-null here, which is why
     * both request callbacks return early when the view is gone.
     */
    private void setLayout(int layoutId) {
        mSwitcher.setDisplayedChild(mSwitcher.indexOfChild(getView().findViewById(layoutId)));
    }

    private void openSection(final PairSectionCode section) {
        // The adapter's status for this section decides the outcome. A missing permission offers
        // activation, a missing subscription or a switched-off section shows an information
        // dialog, and any other status opens the section.
        switch (mAdapter.getStatus(section)) {
            case NO_PERMISSION:
                // The dialog text is the section-specific explanation, then a blank line, then the
                // general no-permission text. For PP_ADDRESS this is the addresses text, two line
                // breaks, and the no_permission string.
                goToLoginError(section, String.format("%s\n\n%s", getNoPermissionErrorMessageToSection(section), getActivity().getString(R.string.no_permission)));
                break;
            case SUBSCRIPTION_NOT_FOUND:
                // The text is built the same way as for a missing permission, but with the
                // section's no-subscription text and the general no-subscription string. The
                // dialog title is the section's name resource.
                showError(section.getName(), String.format("%s\n\n%s", getUnsubscribeErrorMessageToSection(section), getActivity().getString(R.string.no_subscrition_found)));
                break;
            case SECTION_OFF:
                showError(section.getName(), getActivity().getString(R.string.section_off));
                break;
            default:
                goToSection(section);
                break;
        }
    }

    /**
     * The dialog offers activation or cancel. Only OK starts ActivationActivity, passing the
     * section along with the close and goToEds flags.
     */
    private void goToLoginError(final PairSectionCode code, String message) {
        // The second constructor argument picks the dialog variant. This variant has OK and cancel
        // buttons, while showError uses a different value and sets no buttons.
        final CustomDialog dialog = new CustomDialog(getActivity(), 1);
        dialog.setTitle(code.getName());
        dialog.setMessage(message);

        dialog.setOKButtonLabel(R.string.button_eds_activate);
        dialog.setCancelButtonLabel(R.string.button_cancel);

        dialog.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the activity starts, so it does not stay open
                // behind the activation screen.
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), ActivationActivity.class);
                {
                    intent.putExtra("typeSection", code);
                    intent.putExtra("close", true);
                    intent.putExtra("goToEds", true);
                }
                // The call goes through the fragment rather than the activity, so the result comes
                // back to this fragment's onActivityResult with the same request code.
                SectionListFragment.this.startActivityForResult(intent, 10);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling only closes the dialog, and the section stays unopened.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The dialog carries a title resource and a message and has no listeners, so closing it simply
     * returns to the list.
     */
    private void showError(int title, String message) {
        final CustomDialog dialog = new CustomDialog(getActivity(), 2);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * The switch maps each of the 17 listed section codes to its no-permission text. Any other
     * code leaves the empty string, and the message then starts with the two line breaks. The
     * switch throws if the section code is null.
     */
    private String getNoPermissionErrorMessageToSection(PairSectionCode code) {
        String error = "";
        switch (code.getSectionCode()) {
            case PP_ADDRESS:
                error = getActivity().getString(R.string.no_permission_addresses);
                break;
            case PP_CLINIC_ATTACHMENT:
                error = getActivity().getString(R.string.no_permission_medical_organization);
                break;
            case PP_DEBTOR_REGISTER:
                error = getActivity().getString(R.string.no_permission_registor_debtors);
                break;
            case PP_DOCUMENT:
                error = getActivity().getString(R.string.no_permission_documents);
                break;
            case PP_DRIVER_LICENSE:
                error = getActivity().getString(R.string.no_permission_driver_license);
                break;
            case PP_LEGAL_PARTICIPANT:
                error = getActivity().getString(R.string.no_permission_legal_participant);
                break;
            case PP_LICENSE:
                error = getActivity().getString(R.string.no_permission_license_information);
                break;
            case PP_MARRIAGE:
                error = getActivity().getString(R.string.no_permission_merital_status);
                break;
            case PP_REALTY:
                error = getActivity().getString(R.string.no_permission_real_state);
                break;
            case PP_SOCIAL_STATUS:
                error = getActivity().getString(R.string.no_permission_social_status);
                break;
            case PP_TRANSPORT:
                error = getActivity().getString(R.string.no_permission_transport_information);
                break;
            case PP_INDIVIDUAL_ENTREPRENEUR:
                error = getActivity().getString(R.string.no_permission_individual_entrepreneur);
                break;
            case PP_ACCOMMODATION_QUEUE:
                error = getActivity().getString(R.string.no_permission_accommodation_queue);
                break;
            case PP_PRESCHOOL_QUEUE:
                error = getActivity().getString(R.string.no_permission_children_information);
                break;
            case PP_PROCESSING_KZ:
                error = getActivity().getString(R.string.no_permission_payment_cards);
                break;
            case PP_MSIGN:
                error = getActivity().getString(R.string.no_permission_msign);
                break;
            case PP_HEALTH_INSURANCE:
                error = getActivity().getString(R.string.no_permission_msign);
                break;
        }
        return error;
    }
    /**
     * The pattern matches the no-permission lookup, using the no-subscription strings. Codes not
     * listed give an empty string.
     */
    private String getUnsubscribeErrorMessageToSection(PairSectionCode code) {
        String error = "";
            switch (code.getSectionCode()) {
                case PP_ADDRESS:
                    error = getActivity().getString(R.string.no_subscription_found_addresses);
                    break;
                case PP_CLINIC_ATTACHMENT:
                    error = getActivity().getString(R.string.no_subscription_found_medical_organization);
                    break;
                case PP_DEBTOR_REGISTER:
                    error = getActivity().getString(R.string.no_subscription_found_registor_debtors);
                    break;
                case PP_DOCUMENT:
                    error = getActivity().getString(R.string.no_subscription_found_documents);
                    break;
                case PP_DRIVER_LICENSE:
                    error = getActivity().getString(R.string.no_subscription_found_driver_license);
                    break;
                case PP_LEGAL_PARTICIPANT:
                    error = getActivity().getString(R.string.no_subscription_found_legal_participant);
                    break;
                case PP_LICENSE:
                    error = getActivity().getString(R.string.no_subscription_found_license_information);
                    break;
                case PP_MARRIAGE:
                    error = getActivity().getString(R.string.no_subscription_found_merital_status);
                    break;
                case PP_REALTY:
                    error = getActivity().getString(R.string.no_subscription_found_real_state);
                    break;
                case PP_SOCIAL_STATUS:
                    error = getActivity().getString(R.string.no_subscription_found_social_status);
                    break;
                case PP_TRANSPORT:
                    error = getActivity().getString(R.string.no_subscription_found_transport_information);
                    break;
                case PP_INDIVIDUAL_ENTREPRENEUR:
                    error = getActivity().getString(R.string.no_subscription_found_individual_entrepreneur);
                    break;
                case PP_ACCOMMODATION_QUEUE:
                    error = getActivity().getString(R.string.no_subscription_found_accommodation_queue);
                    break;
                case PP_PRESCHOOL_QUEUE:
                    error = getActivity().getString(R.string.no_subscription_found_children_information);
                    break;
                case PP_PROCESSING_KZ:
                    error = getActivity().getString(R.string.no_subscription_found_payment_cards);
                    break;
                case PP_MSIGN:
                    error = getActivity().getString(R.string.no_subscription_found_msign);
                    break;
                case PP_HEALTH_INSURANCE:
                    error = getActivity().getString(R.string.no_subscription_found_msign);
                    break;
            }
        return error;
    }

    /**
     * The same per-section lookup uses the not-found strings, and any unlisted code returns an
     * empty string.
     */
    private String getNotFoundErrorMessageToSection(PairSectionCode code) {
        String error = "";
            switch (code.getSectionCode()) {
                case PP_ADDRESS:
                    error = getActivity().getString(R.string.not_found_addresses);
                    break;
                case PP_CLINIC_ATTACHMENT:
                    error = getActivity().getString(R.string.not_found_medical_organization);
                    break;
                case PP_DEBTOR_REGISTER:
                    error = getActivity().getString(R.string.not_found_registor_debtors);
                    break;
                case PP_DOCUMENT:
                    error = getActivity().getString(R.string.not_found_documents);
                    break;
                case PP_DRIVER_LICENSE:
                    error = getActivity().getString(R.string.not_found_driver_license);
                    break;
                case PP_LEGAL_PARTICIPANT:
                    error = getActivity().getString(R.string.not_found_legal_participant);
                    break;
                case PP_LICENSE:
                    error = getActivity().getString(R.string.not_found_license_information);
                    break;
                case PP_MARRIAGE:
                    error = getActivity().getString(R.string.not_found_merital_status);
                    break;
                case PP_REALTY:
                    error = getActivity().getString(R.string.not_found_real_state);
                    break;
                case PP_SOCIAL_STATUS:
                    error = getActivity().getString(R.string.not_found_social_status);
                    break;
                case PP_TRANSPORT:
                    error = getActivity().getString(R.string.not_found_transport_information);
                    break;
                case PP_INDIVIDUAL_ENTREPRENEUR:
                    error = getActivity().getString(R.string.not_found_individual_entrepreneur);
                    break;
                case PP_ACCOMMODATION_QUEUE:
                    error = getActivity().getString(R.string.not_found_accommodation_queue);
                    break;
                case PP_PRESCHOOL_QUEUE:
                    error = getActivity().getString(R.string.not_found_children_information);
                    break;
                case PP_PROCESSING_KZ:
                    error = getActivity().getString(R.string.not_found_payment_cards);
                    break;
                case PP_MSIGN:
                    error = getActivity().getString(R.string.not_found_msign);
                    break;
                case PP_HEALTH_INSURANCE:
                    error = getActivity().getString(R.string.not_found_msign);
                    break;
            }
        return error;
    }

    /**
     * Each section code opens its own fragment, built from the profile read in onCreate and the
     * shared static avatar. A code with no case here does nothing, so the tap has no visible
     * effect.
     */
    private void goToSection(PairSectionCode section) {
        switch (section.getSectionCode()) {
            case PP_ADDRESS:
                changeFragment(AddressSettingsFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_MARRIAGE:
                changeFragment(MaritalFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_TRANSPORT:
                changeFragment(AutoFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_SOCIAL_STATUS:
                changeFragment(SocialStatusFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_PRESCHOOL_QUEUE:
                changeFragment(ChildrenInformationFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_LICENSE:
                changeFragment(LicenseFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_INDIVIDUAL_ENTREPRENEUR:
                changeFragment(IndividualEntrepreneurFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_ACCOMMODATION_QUEUE:
                changeFragment(AccommodationQueueFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_DOCUMENT:
                changeFragment(DocumentListSettingsFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_LEGAL_PARTICIPANT:
                changeFragment(LegalParticipantFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_PROCESSING_KZ:
                changeFragment(PaymentCardsFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_HEALTH_INSURANCE:
                changeFragment(HealthInsuranceFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_MSIGN:
                changeFragment(MsignInformationFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_REALTY:
                changeFragment(RealtyFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_CLINIC_ATTACHMENT:
                changeFragment(ClinicAttachmentsFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_DRIVER_LICENSE:
                changeFragment(DriverLicenceFragment.newInstance(mPersonProfile, mAvatar));
                break;
            case PP_DEBTOR_REGISTER:
                changeFragment(DebtorRegistersFragment.newInstance(mPersonProfile, mAvatar));
                break;
        }
    }

    /**
     * replace plus addToBackStack(null) makes Back pop the section and recreate this list's view,
     * which triggers the request in onViewCreated again. commitAllowingStateLoss() is asynchronous
     * and does not throw after the activity has saved its state, but the change may then be lost.
     */
    private void changeFragment(Fragment figment) {
        // The new section replaces the list inside R.id.container. The list's view is destroyed,
        // but this fragment instance and its fields remain on the back stack.
        getActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, figment)
                .commitAllowingStateLoss();
    }
}
