/*
 * Shows a signed-in person's dossier: a header with profile details, e-mail, avatar and
 * reverse-geocoded location above a list of sections, each opened as its own fragment. Loading
 * runs as a chain of callbacks: the profile request fills mPersonProfile, then the section list,
 * header and avatar are loaded. Header views exist only after loadHeader has run with a profile. A
 * tapped section is routed, by the status the adapter reports, to a sign-in dialog, an error
 * dialog or a sub-fragment that receives the stored profile and avatar. Avatar changes go through
 * camera or gallery, a cropping fragment, a background blur and an upload.
 */
package kz.fentabex.egov.mgov.fragment.personal_dossie;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kz.fentabex.egov.mgov.R;
import kz.fentabex.egov.mgov.activity.ActivationActivity;
import kz.fentabex.egov.mgov.activity.ChangeMailActivity;
import kz.fentabex.egov.mgov.activity.ElectronicStorageActivity;
import kz.fentabex.egov.mgov.activity.NearbyActivity;
import kz.fentabex.egov.mgov.activity.TimelineActivity;
import kz.fentabex.egov.mgov.adapters.personal_dossie.PersonalDossieAdapter;
import kz.fentabex.egov.mgov.components.CustomDialog;
import kz.fentabex.egov.mgov.fragment.AccommodationQueueFragment;
import kz.fentabex.egov.mgov.fragment.AddressSettingsFragment;
import kz.fentabex.egov.mgov.fragment.AdministrativePenaltyFragment;
import kz.fentabex.egov.mgov.fragment.AutoFragment;
import kz.fentabex.egov.mgov.fragment.BaseFragment;
import kz.fentabex.egov.mgov.fragment.ChildrenInformationFragment;
import kz.fentabex.egov.mgov.fragment.ClinicAttachmentsFragment;
import kz.fentabex.egov.mgov.fragment.CropperImageFragment;
import kz.fentabex.egov.mgov.fragment.DebtorRegistersFragment;
import kz.fentabex.egov.mgov.fragment.DocumentListSettingsFragment;
import kz.fentabex.egov.mgov.fragment.DriverLicenceFragment;
import kz.fentabex.egov.mgov.fragment.GovernmentEmployeeFragment;
import kz.fentabex.egov.mgov.fragment.HealthInsuranceFragment;
import kz.fentabex.egov.mgov.fragment.IndividualEntrepreneurFragment;
import kz.fentabex.egov.mgov.fragment.LegalParticipantFragment;
import kz.fentabex.egov.mgov.fragment.LicenseFragment;
import kz.fentabex.egov.mgov.fragment.MaritalFragment;
import kz.fentabex.egov.mgov.fragment.PaymentCardsFragment;
import kz.fentabex.egov.mgov.fragment.RealtyFragment;
import kz.fentabex.egov.mgov.fragment.RetirementSavingsFragment;
import kz.fentabex.egov.mgov.fragment.SettingsFragment;
import kz.fentabex.egov.mgov.fragment.SocialStatusFragment;
import kz.fentabex.egov.mgov.fragment.TransportPenaltiesFragment;
import kz.fentabex.egov.mgov.logic.RequestManager;
import kz.fentabex.egov.mgov.logic.SettingsData;
import kz.fentabex.egov.mgov.logic.activation.AccountData;
import kz.fentabex.egov.mgov.logic.personal_dossie.UserData;
import kz.fentabex.egov.mgov.model.EgovSettingsEnum;
import kz.fentabex.egov.mgov.model.EmailModel;
import kz.fentabex.egov.mgov.model.LocationDate;
import kz.fentabex.egov.mgov.model.PersonProfile;
import kz.fentabex.egov.mgov.model.PrivateCabinetResponseModel;
import kz.fentabex.egov.mgov.model.ResponseInfo;
import kz.fentabex.egov.mgov.model.personal_dossie.PairSectionCode;
import kz.fentabex.egov.mgov.model.personal_dossie.PersonProfileSections;
import kz.fentabex.egov.mgov.model.personal_dossie.SectionsEnum;
import kz.fentabex.egov.mgov.utils.ExtrasUtils;
import kz.fentabex.egov.mgov.utils.GlobalUtils;
import kz.fentabex.egov.mgov.utils.NetworkUtils;
import kz.fentabex.egov.mgov.utils.SharedPreferencesUtils;

/**
 * Acts as its own click listener for header buttons and list rows. It is also the cropper's
 * callback target, so a cropped bitmap comes back through sendPictureCallback.
 */
public class UserDetailsFragmentV2 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CropperImageFragment.SendPictureHandler
{

	/**
	 * View ids of the three ViewFlipper children. setLayout looks each one up by id and shows it,
	 * so these ids must belong to direct children of viewFlipper1.
	 */
	private static final int LAYOUT_USER = R.id.listViewSections;
	private static final int LAYOUT_PROCESSING = R.id.loadingLayout;
	private static final int LAYOUT_ERROR = R.id.errorLayout;

	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult. They must stay
	 * distinct from each other and from ENTER_SECTION, which is 0xA, that is 10.
	 */
	private static final int EMAIL_CHANGED = 100;
	private static final int REQUEST_IMAGE_CAPTURE = 150;
	private static final int RESULT_LOAD_IMAGE = 200;
	private static final String EXTRA_PROFILE = "PROFILE";
	private static final String EXTRA_AVATAR = "AVATAR";
	/**
	 * Request code for the activation screen opened from the no-permission dialog. Its result
	 * reloads the sections and reopens the chosen one.
	 */
	public static final int ENTER_SECTION = 0xA;

	private ViewFlipper mSwitcher;

	private ListView mSections;

	private PersonalDossieAdapter mAdapter;
	private ViewGroup mHeader;

	/**
	 * Profile from the last successful load, handed to every section fragment. It stays null while
	 * the dossier is shut down or while the request has failed.
	 */
	private PersonProfile mPersonProfile;

	private TextView mCurrentLocation;
	private ImageButton mShowMapButton;

	/**
	 * Background tasks are kept in fields so onStop can cancel them while they are still running.
	 */
	private SendPictureAsyncTask mSendPictureAsyncTask;
	private GetAddressTask mGetAddressTask;

	private View mElectronicStorageView;
	private View mTimelineLinearLayout;

	private ImageButton mChangeEmail;
	private ProgressBar mProgressBarLoadingEmail;

	private View mTbtLayout;

	/**
	 * This and the header views below are assigned only in loadHeader with a non-null profile.
	 * Before that, or while the dossier is shut down, they are null.
	 */
	private ProgressBar mSpinnerLoading;
	/**
	 * Last avatar bitmap received from the server, passed on to sub-fragments. It is null until
	 * GetAvatar gets an image, and an uploaded avatar does not replace it.
	 */
	private Bitmap mAvatar;

	private ImageView mAvatarImageView;
	private ImageView mAvatarImageViewBack;

	/**
	 * Absolute path of the temp file the camera writes into. onActivityResult reads the picture
	 * back from this path, because a capture intent given EXTRA_OUTPUT returns no bitmap in its
	 * result.
	 */
	private String pictureFilePath;
	private File file;
	private Uri outputFileUri;
	/**
	 * The flag is static, so the recommendation popup is offered at most once per process, across
	 * all instances of this fragment.
	 */
	private static boolean tbtPopupHasBenShown = false;

	/**
	 * Ten sections initially treated as hidden. onCreate records their ordinals before
	 * onCreateView replaces the array with an empty one.
	 */
	private SectionsEnum[] hidenSections =
		{
			SectionsEnum.PP_TRANSPORT,
			SectionsEnum.PP_DEBTOR_REGISTER,
			SectionsEnum.PP_INDIVIDUAL_ENTREPRENEUR,
			SectionsEnum.PP_CLINIC_ATTACHMENT,
			SectionsEnum.PP_PROCESSING_KZ,
			SectionsEnum.PP_ACCOMMODATION_QUEUE,
			SectionsEnum.PP_PRESCHOOL_QUEUE,
			SectionsEnum.PP_ADMINISTRATIVE_PENALTY,
			SectionsEnum.PP_MSIGN,
			SectionsEnum.PP_GOVERNMENT_EMPLOYEE};

	/**
	 * Ordinals of the initial hidden sections, passed to the settings screen from the options
	 * menu.
	 */
	private int[] mHiddenSectionsIds;

	/**
	 * Takes no arguments; all data is loaded over the network once the view exists.
	 */
	public static UserDetailsFragmentV2 newInstance()
	{
		return new UserDetailsFragmentV2();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// onCreate runs before onCreateView, so these ordinals come from the ten-entry array, not
		// the emptied one. They depend on the declaration order in SectionsEnum: moving a constant
		// there changes the ids handed to SettingsFragment.
		mHiddenSectionsIds = new int[hidenSections.length];
		for (int i = 0; i < mHiddenSectionsIds.length; i++)
		{
			mHiddenSectionsIds[i] = hidenSections[i].ordinal();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle data)
	{

		// Layout holding the ViewFlipper whose children are the list, the loading view and the
		// error view.
		View view = inflater.inflate(R.layout.fragment_user_details_v_two, container, false);
		// From here on hidenSections is empty, so every contains check in GetSections is false and
		// all sections are listed.
		hidenSections = new SectionsEnum[]
		{
		};
		// The header is inflated without a parent and kept in a field; loadHeader fills it later,
		// once data arrives.
		mHeader = (ViewGroup) inflater.inflate(R.layout.header_user_profile_data, null);
		SharedPreferencesUtils.getToken(getActivity());
		mSwitcher = (ViewFlipper) view.findViewById(R.id.viewFlipper1);

		mSections = (ListView) view.findViewById(R.id.listViewSections);

		mSections.setOnItemClickListener(this);

		// Added as non-selectable, so taps on the header never reach onItemClick. It is added
		// before any adapter is set, which older platform versions require for header views.
		mSections.addHeaderView(mHeader, null, false);

		//Personal dossie shutdown
		if (SharedPreferencesUtils.isPD_Shutdown(getActivity()))
		{
			// A one-button dialog explains the shutdown. OK clears the flag and starts a full
			// load, which replaces the bare list that onViewCreated shows in this case.
			final CustomDialog dialog = new CustomDialog(getActivity(), 1);
			dialog.setTitle(R.string.error_no_personal_dossier);
			dialog.setMessage(R.string.error_no_personal_dossier_message);
			dialog.setOnOkListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SharedPreferencesUtils.setPD_IsShutdown(getActivity(), false);
					GetUserData();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Enables this fragment's menu and asks the activity to rebuild it, so the settings item
		// appears at once.
		this.setHasOptionsMenu(true);
		this.getActivity().invalidateOptionsMenu();

		// The shutdown path loads only the section list and a header without profile. It leaves
		// the header views unassigned and the avatar untouched.
		if (!SharedPreferencesUtils.isPD_Shutdown(getActivity()))
		{
			GetUserData();
		}
		else
		{
			GetUserSections(null);
			loadHeader(null);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		// Adds the settings item that onOptionsItemSelected handles.
		inflater.inflate(R.menu.user_detail, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings)
		{
			// Settings opens only when a network is available; otherwise an error dialog is shown.
			// The item counts as handled in both cases.
			if (NetworkUtils.isNetworkAvailable(getActivity()))
			{
				getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, SettingsFragment.newInstance(mHiddenSectionsIds)).addToBackStack(null).commit();
			}
			else
			{
				GlobalUtils.showErrorDialog(getString(R.string.network_not_available), getActivity());
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void GetUserData()
	{
		// Shows the loading child, then on success chains the section list, the header and the
		// avatar. loadHeader must run before GetAvatar, because GetAvatar uses the spinner and
		// image views that loadHeader assigns. Any error shows the error child.
		setLayout(LAYOUT_PROCESSING);

		UserData.GetUserProfile(getActivity(), new Response.Listener<PersonProfile>()
		{
			@Override
			public void onResponse(PersonProfile response)
			{
				// store temp variable
				mPersonProfile = response;

				GetUserSections(null);
				loadHeader(response);
				GetAvatar();
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				setLayout(LAYOUT_ERROR);
			}
		});
	}

	private void GetAvatar()
	{
		// Shows a spinner over the avatar while it loads. A non-null bitmap is kept in mAvatar and
		// drawn twice: sharp in front, and blurred with radius 10 and color-filtered behind. A
		// null response shows a default icon, chosen by whether genderCode equals "1", and leaves
		// the backdrop as it was. That case needs mPersonProfile to be set.
		mSpinnerLoading.setVisibility(View.VISIBLE);
		AccountData.GetAvatarBitmap(getActivity(), new Response.Listener<Bitmap>()
		{
			@Override
			public void onResponse(Bitmap response)
			{
				if (response != null)
				{
					mAvatar = response;
					mAvatarImageView.setImageBitmap(mAvatar);
					mAvatarImageViewBack.setImageBitmap(GlobalUtils.applyColorFilter(GlobalUtils.fastblur(mAvatar, 10)));
				}
				else
				{
					mAvatarImageView.setImageResource(
						mPersonProfile.profileInfo.genderCode.equals("1") ? R.drawable.icn_mycabinet : R.drawable.icn_woman_user);
				}
				mSpinnerLoading.setVisibility(View.GONE);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				mSpinnerLoading.setVisibility(View.GONE);
			}
		});
	}

	private void GetUserSections(final PairSectionCode sectionCode)
	{
		// Fetches subscription data and builds a fresh adapter from GetSections and that data each
		// time, then shows the list. A non-null sectionCode is opened right afterwards, against
		// the current statuses; this is how a section is reopened after activation.
		UserData.GetUserSections(getActivity(), new Response.Listener<PersonProfileSections>()
		{
			@Override
			public void onResponse(PersonProfileSections response)
			{
				mAdapter = new PersonalDossieAdapter(getActivity(), GetSections(), response.subscriptionInfoList);

				mSections.setAdapter(mAdapter);
				setLayout(LAYOUT_USER);

				if (sectionCode != null)
				{
					openSection(sectionCode);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				setLayout(LAYOUT_ERROR);
			}
		});
	}

	/**
	 * With null, only detaches the e-mail and phone buttons and hides the phone one, so
	 * mSpinnerLoading and the avatar views stay null. With a profile, wires the storage, timeline
	 * and recommendation shortcuts and checks the recommendation flag. It then writes the text
	 * fields, starts the e-mail request and, when a stored location exists, geocodes it in the
	 * background.
	 */
	private void loadHeader(PersonProfile personProfile)
	{
		mChangeEmail = (ImageButton) mHeader.findViewById(R.id.change_email_button);
		ImageButton mChangePhoneNumber = (ImageButton) mHeader.findViewById(R.id.change_phone_number_button);

		if (personProfile != null)
		{
			mSpinnerLoading = (ProgressBar) mHeader.findViewById(R.id.spinning_load_image);

			TextView nameTextView = (TextView) mHeader.findViewById(R.id.name_textview);
			TextView iinTextView = (TextView) mHeader.findViewById(R.id.iin_textview);
			TextView citizenshipTextView = (TextView) mHeader.findViewById(R.id.citizenship_textview);
			TextView birthdateTextView = (TextView) mHeader.findViewById(R.id.birthday_texview);
			TextView nationalityTextView = (TextView) mHeader.findViewById(R.id.nationality_textview);
			TextView genderTextView = (TextView) mHeader.findViewById(R.id.gender_textview);
			TextView phoneTextView = (TextView) mHeader.findViewById(R.id.phone_textview);
			final TextView mailTextView = (TextView) mHeader.findViewById(R.id.mail_textview);
			mCurrentLocation = (TextView) mHeader.findViewById(R.id.current_location_texview);

			mShowMapButton = (ImageButton) mHeader.findViewById(R.id.show_map_button);
			// The map button stays disabled until GetAddressTask finds an address.
			mShowMapButton.setEnabled(false);

			mAvatarImageView = (ImageView) mHeader.findViewById(R.id.imageView1);
			mAvatarImageViewBack = (ImageView) mHeader.findViewById(R.id.imageView2);
			mProgressBarLoadingEmail = (ProgressBar) mHeader.findViewById(R.id.progressBarLoadingEmail);
			mElectronicStorageView = mHeader.findViewById(R.id.electronic_storage_linear_layout);
			mTimelineLinearLayout = mHeader.findViewById(R.id.timeline_linear_layout);

			mTbtLayout = mHeader.findViewById(R.id.tbt_linear_layout);
			mElectronicStorageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ElectronicStorageActivity.start(getActivity());
				}
			});

			mTimelineLinearLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					TimelineActivity.start(getActivity());
				}
			});

			mTbtLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					changeFragment(TbtFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				}
			});

			getTbtStatus();

			nameTextView.setText(personProfile.getName());
			iinTextView.setText(personProfile.profileInfo.iin);
			citizenshipTextView.setText(personProfile.profileInfo.citizenshipName.getCurrentLanguageName(getActivity()));
			birthdateTextView.setText(personProfile.profileInfo.birthDateStr);
			nationalityTextView.setText(personProfile.profileInfo.nationalityName.getCurrentLanguageName(getActivity()));
			genderTextView.setText(personProfile.profileInfo.genderName.getCurrentLanguageName(getActivity()));
			// The phone number comes from local preferences, not from the profile.
			phoneTextView.setText(SharedPreferencesUtils.getMsisdn(getActivity()));

			mChangeEmail.setOnClickListener(this);
			mChangePhoneNumber.setOnClickListener(this);
			mAvatarImageView.setOnClickListener(this);

			getUserEmail(mailTextView);

			// The stored location is JSON that Gson parses into LocationDate. An empty or missing
			// value skips geocoding and leaves the location text as laid out.
			String locationStr = SharedPreferencesUtils.getLocationDate(getActivity());
			if (!TextUtils.isEmpty(locationStr))
			{
				Gson gson = new Gson();
				LocationDate locationDate = gson.fromJson(locationStr, LocationDate.class);
				mGetAddressTask = new GetAddressTask();
				mGetAddressTask.execute(locationDate.getLatitude(), locationDate.getLongitude());
			}
		}
		else
		{
			mChangeEmail.setOnClickListener(null);
			mChangePhoneNumber.setOnClickListener(null);
			mChangePhoneNumber.setVisibility(View.INVISIBLE);
		}
	}

	private void getTbtStatus()
	{
		// A value of YES or TRUE in any letter case, for example "yes" or "True", counts as set. A
		// null response or property counts as unset. Errors are ignored and show nothing.
		SettingsData.getSettingProperty(getActivity(), EgovSettingsEnum.RECOMMENDER, new Response.Listener<PrivateCabinetResponseModel>()
		{
			@Override
			public void onResponse(PrivateCabinetResponseModel response)
			{
				boolean isTbtNew = false;

				if (response != null && response.property != null && (response.property.value.toUpperCase().equals("YES") || response.property.value
					.toUpperCase().equals("TRUE")))
				{
					isTbtNew = true;
				}

				// The static flag is set before showing, so a second header load in the same
				// process does not offer the popup again.
				if (isTbtNew && !tbtPopupHasBenShown)
				{
					tbtPopupHasBenShown = true;
					final CustomDialog dialog = new CustomDialog(getActivity(), 1);
					dialog.setTitle(getString(R.string.tbt_title));
					dialog.setMessage(getString(R.string.tbt_new_info));
					dialog.setOKButtonLabel(R.string.enter_tbt);
					dialog.show();

					// OK opens the recommendation fragment with the current profile and avatar.
					dialog.setOnOkListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
							changeFragment(TbtFragment.newInstance(getPersonProfile(), getPersonAvatar()));
						}
					});

					Handler handler = new Handler();
					Runnable r = new Runnable()
					{
						public void run()
						{
							dialog.dismiss();
						}
					};

					handler.postDelayed(r, 0);

				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
			}
		});

	}

	/**
	 * Creates an empty JPEG file in the app's external pictures directory and stores its path for
	 * onActivityResult. createTempFile adds random digits after the time-stamped prefix, so two
	 * captures in the same second still get distinct names. Throws IOException when the file
	 * cannot be made.
	 */
	private File getPictureImage() throws IOException
	{
		String time_stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
		File f = File.createTempFile("MGOV_" + time_stamp, // prefix
			".jpg",         // suffix
			getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)       // directory
		);
		pictureFilePath = f.getAbsolutePath();

		return f;
	}

	private void changeImagePopup()
	{
		// Non-cancelable list of picture options, by position: 0 takes a photo, 1 picks from the
		// gallery, 2 deletes the avatar. The dialog closes after any choice while the chosen
		// action goes on.
		final CustomDialog dialog = new CustomDialog(getActivity(), 2);
		dialog.setTitle(R.string.title_change_profile_picture);
		dialog.setCancelable(false);
		dialog.setItems(getResources().getStringArray(R.array.picture_options), new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				switch (position)
				{
					case 0:
					{
						// The camera needs camera, read-storage and write-storage permissions. If
						// any is missing, all three are requested under code 1, and
						// onRequestPermissionsResult starts the camera once they are granted.
						if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
							&& ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
							PackageManager.PERMISSION_GRANTED && ActivityCompat
							.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
						{
							startCamera();
						}
						else
						{
							requestPermissions(
								new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
						}

						break;
					}

					case 1:
					{
						Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

						// The gallery needs only read permission, requested under code 2;
						// onRequestPermissionsResult builds the same pick intent once it is
						// granted.
						if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						{
							requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
						}
						else
						{
							startActivityForResult(intent, RESULT_LOAD_IMAGE);
						}

						break;
					}

					case 2:
					{
						// The spinner exists here, because this dialog is reachable only from the
						// avatar view that loadHeader wires when it has a profile.
						mSpinnerLoading.setVisibility(View.VISIBLE);
						UserData.deleteAvatar(getActivity(), new Response.Listener<ResponseInfo>()
						{
							@Override
							public void onResponse(ResponseInfo response)
							{
								mSpinnerLoading.setVisibility(View.GONE);
								// Code 100 takes the branch that resets the avatar to the default
								// icon. Any other code leaves the avatar as it is and shows a
								// toast.
								if (response.code == 100)
								{
									mAvatarImageView.setImageResource(
										mPersonProfile.profileInfo.genderCode.equals("1") ? R.drawable.icn_mycabinet : R.drawable.icn_woman_user);

									// Setting back background to differenct color
									mAvatarImageViewBack.setImageBitmap(null);

									// store the default icon as the new avatar
									SharedPreferencesUtils.setNewAvatar(getActivity(), Base64.encodeToString(bitmapToByteArray(BitmapFactory
										.decodeResource(getResources(),
											mPersonProfile.profileInfo.genderCode.equals("1") ? R.drawable.icn_mycabinet : R.drawable.icn_woman_user)),
										Base64.DEFAULT));
								}
								else
								{
									Toast.makeText(getActivity(), getString(R.string.unable_to_remove_picture), Toast.LENGTH_LONG).show();
								}
							}
						}, new Response.ErrorListener()
						{
							@Override
							public void onErrorResponse(VolleyError error)
							{
								mSpinnerLoading.setVisibility(View.GONE);
								GlobalUtils.handleHttpError(getActivity(), error);
							}
						});

						break;
					}
				}

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void startCamera()
	{
		// Does nothing if no app handles image capture. The file reaches the camera app as a
		// FileProvider content URI; getUriForFile throws if no provider with that authority covers
		// the directory.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null)
		{
			File photoFile = null;
			try
			{
				photoFile = getPictureImage();
			}
			catch (IOException ex)
			{
				// When the file cannot be created the method stops here, so no capture starts
				// without a target file.
				Toast.makeText(getActivity(), "Photo file can't be created, please try again", Toast.LENGTH_SHORT).show();
				return;
			}

			if (photoFile != null)
			{
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "kz.fentabex.egov.mgov.provider", photoFile));
				startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Re-checks the live permission state instead of reading grantResults. If anything is
		// still denied, the request ends with no message. Codes 1 and 2 match the ones used in
		// changeImagePopup.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1)
		{
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat
				.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat
				.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			{
				startCamera();
			}
		}
		else if (requestCode == 2)
		{
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			{
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

				startActivityForResult(intent, RESULT_LOAD_IMAGE);
			}
		}
	}

	/**
	 * Encodes the bitmap as PNG into memory and returns the bytes. Avatars are stored in
	 * preferences as Base64 of these bytes. Closing a ByteArrayOutputStream has no effect, so the
	 * catch only covers the declared exception.
	 */
	private byte[] bitmapToByteArray(Bitmap bitmap)
	{
		byte[] imageInByte = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		imageInByte = stream.toByteArray();

		try
		{
			stream.flush();
			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return imageInByte;
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Only tasks that are still running are cancelled; pending or finished ones need nothing.
		if (mGetAddressTask != null && mGetAddressTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mGetAddressTask.cancel(true);
		}

		if (mSendPictureAsyncTask != null && mSendPictureAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mSendPictureAsyncTask.cancel(true);
		}

		// Volley cancels every queued request carrying this tag, so their listeners are not called
		// after the fragment stops.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll("personal_dossie");
	}

	private void getUserEmail(final TextView mailTextView)
	{
		// Shows a small spinner while the e-mail loads. Code 100 writes the address into the given
		// view and removes any click handler from it. Other codes and errors only hide the
		// spinner.
		mProgressBarLoadingEmail.setVisibility(View.VISIBLE);

		UserData.GetUserEmail(getActivity(), new Response.Listener<EmailModel>()
		{
			@Override
			public void onResponse(EmailModel response)
			{
				mProgressBarLoadingEmail.setVisibility(View.GONE);
				if (response.responseInfo.code == 100)
				{
					mailTextView.setOnClickListener(null);
					mailTextView.setText(response.contact.value);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				mProgressBarLoadingEmail.setVisibility(View.GONE);
			}
		});
	}

	private ArrayList<PairSectionCode> GetSections()
	{
		// Builds list rows in a fixed order, skipping any section found in hidenSections. Since
		// onCreateView empties that array, all 21 rows are listed; with the ten initial entries
		// the list would have 11.
		ArrayList<PairSectionCode> sections = new ArrayList<>();

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_HEALTH_INSURANCE))
		{
			sections.add(
				new PairSectionCode(R.drawable.icn_health_insurance, R.string.title_health_insurance, SectionsEnum.PP_HEALTH_INSURANCE));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_ADDRESS))
		{
			sections.add(new PairSectionCode(R.drawable.icn_address, R.string.title_addresses, SectionsEnum.PP_ADDRESS));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_DOCUMENT))
		{
			sections.add(new PairSectionCode(R.drawable.icn_identity_documents, R.string.title_Documents, SectionsEnum.PP_DOCUMENT));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_LEGAL_PARTICIPANT))
		{
			sections.add(
				new PairSectionCode(R.drawable.icn_participant_legal_entities, R.string.title_legal_participant, SectionsEnum.PP_LEGAL_PARTICIPANT));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_MARRIAGE))
		{
			sections.add(new PairSectionCode(R.drawable.icn_marital_status, R.string.title_marital_status, SectionsEnum.PP_MARRIAGE));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_SOCIAL_STATUS))
		{
			sections.add(new PairSectionCode(R.drawable.icn_social_status, R.string.title_social_status, SectionsEnum.PP_SOCIAL_STATUS));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_REALTY))
		{
			sections.add(new PairSectionCode(R.drawable.icn_property, R.string.title_real_estate, SectionsEnum.PP_REALTY));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_DRIVER_LICENSE))
		{
			sections.add(new PairSectionCode(R.drawable.icn_driver_license, R.string.title_drivers_licence, SectionsEnum.PP_DRIVER_LICENSE));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_LICENSE))
		{
			sections.add(new PairSectionCode(R.drawable.icn_license_information, R.string.title_licence_info, SectionsEnum.PP_LICENSE));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_TRANSPORT))
		{
			sections.add(new PairSectionCode(R.drawable.icn_transport_information, R.string.title_transport_info, SectionsEnum.PP_TRANSPORT));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_TRANSPORT_PENALTY))
		{
			sections.add(new PairSectionCode(R.drawable.icn_administrative_penalties, R.string.title_transport_penalties_info, SectionsEnum.PP_TRANSPORT_PENALTY));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_DEBTOR_REGISTER))
		{
			sections.add(new PairSectionCode(R.drawable.icn_debtor_registers, R.string.title_debtor_registers, SectionsEnum.PP_DEBTOR_REGISTER));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_CLINIC_ATTACHMENT))
		{
			sections.add(new PairSectionCode(R.drawable.icn_clinic_attachments, R.string.title_clinic_attachments, SectionsEnum.PP_CLINIC_ATTACHMENT));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_INDIVIDUAL_ENTREPRENEUR))
		{
			sections.add(
				new PairSectionCode(R.drawable.icn_individual_entrepreneur, R.string.title_individual_entrepreneur, SectionsEnum.PP_INDIVIDUAL_ENTREPRENEUR));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_RETIREMENT_SAVINGS))
		{
			sections.add(new PairSectionCode(R.drawable.icn_health_insurance, R.string.title_retirement_savings, SectionsEnum.PP_RETIREMENT_SAVINGS));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_ACCOMMODATION_QUEUE))
		{
			sections.add(new PairSectionCode(R.drawable.icn_queue_housing, R.string.title_accommodation_queue, SectionsEnum.PP_ACCOMMODATION_QUEUE));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_PRESCHOOL_QUEUE))
		{
			sections.add(new PairSectionCode(R.drawable.icn_kindergarden, R.string.title_children_information, SectionsEnum.PP_PRESCHOOL_QUEUE));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_PROCESSING_KZ))
		{
			sections.add(new PairSectionCode(R.drawable.icn_payment_cards, R.string.title_payment_cards_main_header, SectionsEnum.PP_PROCESSING_KZ));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_MSIGN))
		{
			sections.add(new PairSectionCode(R.drawable.icn_msign, R.string.title_msig_main_header, SectionsEnum.PP_MSIGN));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_ADMINISTRATIVE_PENALTY))
		{
			sections.add(
				new PairSectionCode(R.drawable.icn_administrative_penalties, R.string.title_administrative_penalties, SectionsEnum.PP_ADMINISTRATIVE_PENALTY));
		}

		if (!Arrays.asList(hidenSections).contains(SectionsEnum.PP_GOVERNMENT_EMPLOYEE))
		{
			sections.add(new PairSectionCode(R.drawable.icn_government_employee, R.string.title_government_employee, SectionsEnum.PP_GOVERNMENT_EMPLOYEE));
		}

		return sections;
	}

	private void changeFragment(Fragment fragment)
	{
		// Replaces the container content and records the step on the back stack, so Back returns
		// to this list.
		getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment).commit();
	}

	@Override
	public String getActionBarTitle()
	{
		// The action bar title for this screen is the back-button string.
		return getString(R.string.title_button_back);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The parent's adapter accounts for the header, so the position resolves to this row's
		// PairSectionCode.
		PairSectionCode sectionCode = (PairSectionCode) parent.getItemAtPosition(position);

		openSection(sectionCode);
	}

	private void goToLoginError(final PairSectionCode sectionCode, String message)
	{
		// Offers activation for a section the user lacks permission for. OK starts
		// ActivationActivity with the section serialized under typeSection. On RESULT_OK,
		// onActivityResult reads it back and reloads the sections, which reopens it.
		final CustomDialog dialog = new CustomDialog(getActivity(), 1);
		dialog.setTitle(sectionCode.getName());
		dialog.setMessage(message);
		dialog.setOKButtonLabel(R.string.button_eds_activate);
		dialog.setCancelButtonLabel(R.string.button_cancel);
		dialog.setOnOkListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				Intent intent = new Intent(getActivity(), ActivationActivity.class);
				intent.putExtra("typeSection", sectionCode);
				intent.putExtra("close", true);
				intent.putExtra("goToEds", true);
				startActivityForResult(intent, ENTER_SECTION);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void showError(int resourceId, String message)
	{
		// Shows only a title and a message; no action follows.
		final CustomDialog dialog = new CustomDialog(getActivity(), 2);
		dialog.setTitle(resourceId);
		dialog.setMessage(message);
		dialog.show();
	}

	private void openSection(PairSectionCode sectionCode)
	{
		// Routes by the status the current adapter reports, so mAdapter must be set first. No
		// permission leads to the activation dialog. A switched-off section or a missing
		// subscription gets a plain error dialog, and any other status opens the section. Messages
		// join a section-specific text and a general one with a blank line. A section with no text
		// of its own, such as health insurance, gets an empty first part, so its message starts
		// with the blank line.
		switch (mAdapter.getStatus(sectionCode))
		{
			case NO_PERMISSION:
			{
				String noPermissionMessageStr = getNoPermissionErrorMessageToSection(sectionCode);
				String errorMessageStr = String.format("%s\n\n%s", noPermissionMessageStr, getActivity().getString(R.string.no_permission));
				goToLoginError(sectionCode, errorMessageStr);
				break;
			}
			case SECTION_OFF:
			{
				showError(sectionCode.getName(), getActivity().getString(R.string.section_off));
				break;
			}
			case SUBSCRIPTION_NOT_FOUND:
			{
				String unsubscribeMessageStr = getUnsubscribeErrorMessageToSection(sectionCode);
				String errorMessageStr = String.format("%s\n\n%s", unsubscribeMessageStr, getActivity().getString(R.string.no_subscrition_found));
				showError(sectionCode.getName(), errorMessageStr);
				break;
			}
			default:
			{
				goToSection(sectionCode);
				break;
			}
		}
	}

	private void goToSection(PairSectionCode sectionCode)
	{
		// Maps each section code to its fragment and gives it the stored profile and avatar; the
		// avatar may still be null. A code with no case here does nothing.
		switch (sectionCode.getSectionCode())
		{
			case PP_ADDRESS:
			{
				changeFragment(AddressSettingsFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_CLINIC_ATTACHMENT:
			{
				changeFragment(ClinicAttachmentsFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_DEBTOR_REGISTER:
			{
				changeFragment(DebtorRegistersFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_DOCUMENT:
			{
				changeFragment(DocumentListSettingsFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_DRIVER_LICENSE:
			{
				changeFragment(DriverLicenceFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_INDIVIDUAL_ENTREPRENEUR:
			{
				changeFragment(IndividualEntrepreneurFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_LEGAL_PARTICIPANT:
			{
				changeFragment(LegalParticipantFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_LICENSE:
			{
				changeFragment(LicenseFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_MARRIAGE:
			{
				changeFragment(MaritalFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_PROCESSING_KZ:
			{
				changeFragment(PaymentCardsFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_REALTY:
			{
				changeFragment(RealtyFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_SOCIAL_STATUS:
			{
				changeFragment(SocialStatusFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_TRANSPORT:
			{
				changeFragment(AutoFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_ACCOMMODATION_QUEUE:
			{
				changeFragment(AccommodationQueueFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_PRESCHOOL_QUEUE:
			{
				changeFragment(ChildrenInformationFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}
			case PP_ADMINISTRATIVE_PENALTY:
			{
				changeFragment(AdministrativePenaltyFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}

			case PP_MSIGN:
			{
				changeFragment(MsignInformationFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}

			case PP_GOVERNMENT_EMPLOYEE:
			{
				changeFragment(GovernmentEmployeeFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}

			case PP_HEALTH_INSURANCE:
			{
				changeFragment(HealthInsuranceFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}

			case PP_TRANSPORT_PENALTY:
			{
				changeFragment(TransportPenaltiesFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}

			case PP_RETIREMENT_SAVINGS:
			{
				changeFragment(RetirementSavingsFragment.newInstance(getPersonProfile(), getPersonAvatar()));
				break;
			}

			default:
				break;
		}
	}

	private String getNoPermissionErrorMessageToSection(PairSectionCode sectionCode)
	{
		// Returns the section-specific no-permission text. Sections with no case here, namely
		// health insurance, transport penalties and retirement savings, get an empty string.
		String message = "";
		switch (sectionCode.getSectionCode())
		{
			case PP_ADDRESS:
			{
				message = getActivity().getString(R.string.no_permission_addresses);
				break;
			}
			case PP_CLINIC_ATTACHMENT:
			{
				message = getActivity().getString(R.string.no_permission_medical_organization);
				break;
			}
			case PP_DEBTOR_REGISTER:
			{
				message = getActivity().getString(R.string.no_permission_registor_debtors);
				break;
			}
			case PP_DOCUMENT:
			{
				message = getActivity().getString(R.string.no_permission_documents);
				break;
			}
			case PP_DRIVER_LICENSE:
			{
				message = getActivity().getString(R.string.no_permission_driver_license);
				break;
			}
			case PP_INDIVIDUAL_ENTREPRENEUR:
			{
				message = getActivity().getString(R.string.no_permission_individual_entrepreneur);
				break;
			}
			case PP_LEGAL_PARTICIPANT:
			{
				message = getActivity().getString(R.string.no_permission_legal_participant);
				break;
			}
			case PP_LICENSE:
			{
				message = getActivity().getString(R.string.no_permission_license_information);
				break;
			}
			case PP_MARRIAGE:
			{
				message = getActivity().getString(R.string.no_permission_merital_status);
				break;
			}
			case PP_PROCESSING_KZ:
			{
				message = getActivity().getString(R.string.no_permission_payment_cards);
				break;
			}
			case PP_REALTY:
			{
				message = getActivity().getString(R.string.no_permission_real_state);
				break;
			}
			case PP_SOCIAL_STATUS:
			{
				message = getActivity().getString(R.string.no_permission_social_status);
				break;
			}
			case PP_TRANSPORT:
			{
				message = getActivity().getString(R.string.no_permission_transport_information);
				break;
			}
			case PP_ACCOMMODATION_QUEUE:
			{
				message = getActivity().getString(R.string.no_permission_accommodation_queue);
				break;
			}
			case PP_PRESCHOOL_QUEUE:
			{
				message = getActivity().getString(R.string.no_permission_children_information);
				break;
			}
			case PP_ADMINISTRATIVE_PENALTY:
			{
				message = getActivity().getString(R.string.no_permission_administrative_penalties);
				break;
			}
			case PP_MSIGN:
			{
				message = getActivity().getString(R.string.no_permission_msign);
				break;
			}
			case PP_GOVERNMENT_EMPLOYEE:
			{
				message = getActivity().getString(R.string.no_permission_government_employee);
				break;
			}
		}

		return message;
	}

	private String getUnsubscribeErrorMessageToSection(PairSectionCode sectionCode)
	{
		// Returns the section-specific no-subscription text, with the same three sections getting
		// an empty string.
		String message = "";
		switch (sectionCode.getSectionCode())
		{
			case PP_ADDRESS:
			{
				message = getActivity().getString(R.string.no_subscription_found_addresses);
				break;
			}
			case PP_CLINIC_ATTACHMENT:
			{
				message = getActivity().getString(R.string.no_subscription_found_medical_organization);
				break;
			}
			case PP_DEBTOR_REGISTER:
			{
				message = getActivity().getString(R.string.no_subscription_found_registor_debtors);
				break;
			}
			case PP_DOCUMENT:
			{
				message = getActivity().getString(R.string.no_subscription_found_documents);
				break;
			}
			case PP_DRIVER_LICENSE:
			{
				message = getActivity().getString(R.string.no_subscription_found_driver_license);
				break;
			}
			case PP_INDIVIDUAL_ENTREPRENEUR:
			{
				message = getActivity().getString(R.string.no_subscription_found_individual_entrepreneur);
				break;
			}
			case PP_LEGAL_PARTICIPANT:
			{
				message = getActivity().getString(R.string.no_subscription_found_legal_participant);
				break;
			}
			case PP_LICENSE:
			{
				message = getActivity().getString(R.string.no_subscription_found_license_information);
				break;
			}
			case PP_MARRIAGE:
			{
				message = getActivity().getString(R.string.no_subscription_found_merital_status);
				break;
			}
			case PP_PROCESSING_KZ:
			{
				message = getActivity().getString(R.string.no_subscription_found_payment_cards);
				break;
			}
			case PP_REALTY:
			{
				message = getActivity().getString(R.string.no_subscription_found_real_state);
				break;
			}
			case PP_SOCIAL_STATUS:
			{
				message = getActivity().getString(R.string.no_subscription_found_social_status);
				break;
			}
			case PP_TRANSPORT:
			{
				message = getActivity().getString(R.string.no_subscription_found_transport_information);
				break;
			}
			case PP_ACCOMMODATION_QUEUE:
			{
				message = getActivity().getString(R.string.no_subscription_found_accommodation_queue);
				break;
			}
			case PP_PRESCHOOL_QUEUE:
			{
				message = getActivity().getString(R.string.no_subscription_found_children_information);
				break;
			}
			case PP_ADMINISTRATIVE_PENALTY:
			{
				message = getActivity().getString(R.string.no_subscription_found_administrative_penalties);
				break;
			}
			case PP_MSIGN:
			{
				message = getActivity().getString(R.string.no_subscription_found_msign);
				break;
			}
			case PP_GOVERNMENT_EMPLOYEE:
			{
				message = getActivity().getString(R.string.no_subscription_found_government_employee);
				break;
			}
		}

		return message;
	}

	private String getNotFoundErrorMessageToSection(PairSectionCode sectionCode)
	{
		// Returns the section-specific not-found text; sections with no case here get an empty
		// string.
		String message = "";
		switch (sectionCode.getSectionCode())
		{
			case PP_ADDRESS:
			{
				message = getActivity().getString(R.string.not_found_addresses);
				break;
			}
			case PP_CLINIC_ATTACHMENT:
			{
				message = getActivity().getString(R.string.not_found_medical_organization);
				break;
			}
			case PP_DEBTOR_REGISTER:
			{
				message = getActivity().getString(R.string.not_found_registor_debtors);
				break;
			}
			case PP_DOCUMENT:
			{
				message = getActivity().getString(R.string.not_found_documents);
				break;
			}
			case PP_DRIVER_LICENSE:
			{
				message = getActivity().getString(R.string.not_found_driver_license);
				break;
			}
			case PP_INDIVIDUAL_ENTREPRENEUR:
			{
				message = getActivity().getString(R.string.not_found_individual_entrepreneur);
				break;
			}
			case PP_LEGAL_PARTICIPANT:
			{
				message = getActivity().getString(R.string.not_found_legal_participant);
				break;
			}
			case PP_LICENSE:
			{
				message = getActivity().getString(R.string.not_found_license_information);
				break;
			}
			case PP_MARRIAGE:
			{
				message = getActivity().getString(R.string.not_found_merital_status);
				break;
			}
			case PP_PROCESSING_KZ:
			{
				message = getActivity().getString(R.string.not_found_payment_cards);
				break;
			}
			case PP_REALTY:
			{
				message = getActivity().getString(R.string.not_found_real_state);
				break;
			}
			case PP_SOCIAL_STATUS:
			{
				message = getActivity().getString(R.string.not_found_social_status);
				break;
			}
			case PP_TRANSPORT:
			{
				message = getActivity().getString(R.string.not_found_transport_information);
				break;
			}
			case PP_ACCOMMODATION_QUEUE:
			{
				message = getActivity().getString(R.string.not_found_accommodation_queue);
				break;
			}
			case PP_PRESCHOOL_QUEUE:
			{
				message = getActivity().getString(R.string.not_found_children_information);
				break;
			}
			case PP_ADMINISTRATIVE_PENALTY:
			{
				message = getActivity().getString(R.string.not_found_administrative_penalties);
				break;
			}
			case PP_MSIGN:
			{
				message = getActivity().getString(R.string.not_found_msign);
				break;
			}
			case PP_GOVERNMENT_EMPLOYEE:
			{
				message = getActivity().getString(R.string.not_found_government_employee);
				break;
			}
		}

		return message;
	}

	private PersonProfile getPersonProfile()
	{
		return mPersonProfile;
	}

	private Bitmap getPersonAvatar()
	{
		// May be null until an avatar has loaded.
		return mAvatar;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A capture reads the stored temp path and opens the cropper only if the file exists. A
		// gallery pick passes its content URI straight to the cropper. Both give this fragment as
		// the handler, so the cropped bitmap returns through sendPictureCallback. Cancelled
		// results do nothing, and unknown codes go to the superclass.
		switch (requestCode)
		{
			case ENTER_SECTION:
				if (resultCode == Activity.RESULT_OK)
				{
					// data is read only when the result is OK, so the activation screen must then
					// return typeSection.
					GetUserSections((PairSectionCode) data.getSerializableExtra("typeSection"));
				}
				break;
			case EMAIL_CHANGED:
				break;
			case REQUEST_IMAGE_CAPTURE:
				if (resultCode == Activity.RESULT_OK)
				{
					File file = new File(pictureFilePath);
					if (file.exists())
					{
						changeFragment(CropperImageFragment.newInstance(Uri.fromFile(file), String.valueOf(REQUEST_IMAGE_CAPTURE), this));
					}
				}
				break;
			case RESULT_LOAD_IMAGE:
				if (resultCode == Activity.RESULT_OK)
				{
					changeFragment(CropperImageFragment.newInstance(data.getData(), String.valueOf(REQUEST_IMAGE_CAPTURE), this));
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	private void setLayout(int id)
	{
		// Switches the flipper to the child with this id. It is skipped once the view is gone,
		// since network callbacks may arrive after the view is destroyed.
		if (getView() != null)
		{
			mSwitcher.setDisplayedChild(mSwitcher.indexOfChild(getView().findViewById(id)));
		}
	}

	@Override
	public void onClick(View v)
	{
		// Handles the three header buttons. E-mail change waits for a result, phone change opens
		// activation at step 3, and the avatar opens the picture options.
		switch (v.getId())
		{
			case R.id.change_email_button:
				startActivityForResult(new Intent(getActivity(), ChangeMailActivity.class), EMAIL_CHANGED);
				break;
			case R.id.change_phone_number_button:
				Intent intent = new Intent(getActivity(), ActivationActivity.class);
				intent.putExtra(ExtrasUtils.EXTRA_STEP, 3);
				getActivity().startActivity(intent);
				break;
			case R.id.imageView1: {
				changeImagePopup();
			}
		}
	}

	@Override
	public void sendPictureCallback(Bitmap dstBmp)
	{
		// Called by the cropper with the final bitmap. Blurring runs in the background and the
		// upload follows on the main thread.
		mSendPictureAsyncTask = new SendPictureAsyncTask();
		mSendPictureAsyncTask.execute(dstBmp);
	}

	private void GoToSectionsView(PairSectionCode sectionCode)
	{
		// Opens a section list fragment with the current hidden set, profile and avatar, and keeps
		// this screen on the back stack.
		getActivity().getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, SectionListFragment.newInstance(new Bundle(), sectionCode, hidenSections, mPersonProfile, mAvatar)).addToBackStack(null)
			.commit();
	}

	/**
	 * Turns stored coordinates into address text off the main thread, then writes it into the
	 * header on the main thread.
	 */
	private class GetAddressTask extends AsyncTask<Double, Void, String>
	{
		@Override
		protected String doInBackground(Double... coords)
		{
			return reverseGeocode(coords);
		}

		protected void onPostExecute(String resultAddress)
		{
			showAddress(resultAddress);
		}

		protected String reverseGeocode(Double... coords)
		{
			// Expects latitude then longitude and asks for one match. Geocoder errors are
			// swallowed and give an empty result. The first match's lines are joined with spaces:
			// a max index of 1 gives "line0 line1 " with a trailing space, and an address with no
			// lines gives an empty string.
			Geocoder mCoder = new Geocoder(getActivity(), Locale.getDefault());
			String location = "";
			List<Address> results = null;

			try
			{
				results = mCoder.getFromLocation(coords[0], coords[1], 1);
			}
			catch (Exception ex)
			{
			}
			if (results != null && results.size() > 0)
			{
				Address address = results.get(0);

				int maxNumber = address.getMaxAddressLineIndex();
				for (int i = 0; i <= maxNumber; i++)
				{
					location += address.getAddressLine(i) + " ";
				}

			}
			return location;
		}

		protected void showAddress(String address)
		{
			// A non-empty address enables the map button, which opens the nearby screen without
			// filters. An empty address shows the not-available text.
			if (address != null && !address.equals(""))
			{
				mCurrentLocation.setText(address);
				mShowMapButton.setVisibility(View.VISIBLE);
				mShowMapButton.setEnabled(true);
				mShowMapButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(getActivity(), NearbyActivity.class);
						intent.putExtra("noFilters", true);
						startActivity(intent);
					}
				});
			}
			else
			{
				mCurrentLocation.setText(getActivity().getString(R.string.title_info_not_available));
			}
		}
	}

	/**
	 * Blurs the cropped bitmap in the background, then uploads it. The two fields carry both
	 * bitmaps from doInBackground to the upload.
	 */
	private class SendPictureAsyncTask extends AsyncTask<Bitmap, Void, String>
	{

		Bitmap dstBmp;
		Bitmap blured;

		@Override
		protected String doInBackground(Bitmap... bitmaps)
		{
			return blurBitmap(bitmaps);
		}

		protected String blurBitmap(Bitmap... bitmaps)
		{
			// Always returns null; the blurred copy is kept in a field. A null input leaves both
			// fields null.
			dstBmp = bitmaps[0];

			if (dstBmp != null)
			{
				blured = GlobalUtils.applyColorFilter(GlobalUtils.fastblur(dstBmp, 10));
			}

			return null;
		}

		@Override
		protected void onPostExecute(String resultAddress)
		{
			uploadAvatar(resultAddress);
		}

		protected void uploadAvatar(String string)
		{
			if (dstBmp != null)
			{
				// On code 100 the new avatar is drawn and also stored in preferences as Base64 of
				// its PNG bytes. Any other code or an error only hides the spinner.
				UserData.setAvatar(getActivity(), dstBmp, new Response.Listener<ResponseInfo>()
				{
					@Override
					public void onResponse(ResponseInfo response)
					{
						// A dossier made again (the phone turned) has no header views until its
						// profile has loaded again; the header then shows the avatar from the server.
						if (mSpinnerLoading != null)
						{
							mSpinnerLoading.setVisibility(View.GONE);
						}
						if (response.code == 100)
						{
							if (mSpinnerLoading != null)
							{
								mAvatarImageView.setImageBitmap(dstBmp);
								mAvatarImageViewBack.setImageBitmap(blured);
							}
							SharedPreferencesUtils.setNewAvatar(getActivity(), Base64.encodeToString(bitmapToByteArray(dstBmp), Base64.DEFAULT));
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (mSpinnerLoading != null)
						{
							mSpinnerLoading.setVisibility(View.GONE);
						}
					}
				});
			}
			else
			{
				mSpinnerLoading.setVisibility(View.GONE);
				GlobalUtils.showErrorDialog(getString(R.string.error_please_try_again), getActivity());
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The spinner is shown only if the header views exist.
			if (mSpinnerLoading != null)
			{
				mSpinnerLoading.setVisibility(View.VISIBLE);
			}
		}

	}
}
