/*
 * Collects recipient e-mail addresses and the device location after a signature is captured, then
 * packages and encrypts the signer's media and XML files, and either uploads them or stores them
 * locally for the next signer on the same device. onCreate builds the mail list and starts a
 * permission and Google Play services chain that ends in onConnected and onLocationChanged, which
 * fill mLastLocation. The continue button checks network, GPS and same-device state before a send
 * or save is started. clickNext then runs one of two AsyncTasks on the thread pool: ChargeService
 * builds and encrypts the package, while SaverDocument only stores media and XML. The shared flags
 * isSending, saveDocument, signSameDevice and isMediaError link the UI callbacks to those tasks
 * and pick which outcome branch runs.
 */
package com.valvitix.fad3.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ResultReceiver;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.R;
import com.valvitix.fad3.api.download.UploadProgressRequestBody;
import com.valvitix.fad3.extras.CryptManager;
import com.valvitix.fad3.extras.SingletonFADDB;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.model.FadOnboarding;
import com.valvitix.fad3.model.TypeNetwork;
import com.valvitix.fad3.services.FADServices;
import com.valvitix.fad3.services.FetchAddressIntentService;
import com.valvitix.fad3.services.TimerSignTask;
import com.valvitix.fad3.ui.BaseActivity;
import com.valvitix.fad3.ui.activities.listeners.OnDialogClickListener;
import com.valvitix.fad3.ui.adapters.MailsAdapter;
import com.valvitix.fad3.ui.custom.Messages;
import com.valvitix.fad3.utils.AndroidUtils;
import com.valvitix.fad3.utils.CryptoUtil;
import com.valvitix.fad3.utils.Fonts;
import com.valvitix.fad3.utils.Utils;
import com.valvitix.fad3.utils.ValidationsUtils;
import com.valvitix.fad3.utils.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Receives callbacks from four sources: fused location updates, the GoogleApiClient connection,
 * the signing timer's expiry, and the remove button of each row in MailsAdapter.
 */
public class SendDataActivity extends BaseActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		TimerSignTask.StopSignTime, MailsAdapter.ClickListener {

	/**
	 * Request code passed to the Play Services error dialog in checkPlayServices.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
	/**
	 * Request code for the location-settings resolution; onActivityResult matches it and reads the
	 * location again when the result is RESULT_OK.
	 */
	private static final int REQUEST_CHECK_SETTINGS = 2000;

	// Location updates intervals in milliseconds
	private static int UPDATE_INTERVAL = 10000; // 10 sec
	/**
	 * Fastest interval accepted from other apps' updates, while UPDATE_INTERVAL (10000 ms) is the
	 * preferred one; both go into mLocationRequest in createLocationRequest.
	 */
	private static int FATEST_INTERVAL = 5000; // 5 sec
	private static int DISPLACEMENT = 10; // 10 meters
	private TextView cancel;
	private Button continueB;
	private TextView confirmSign;
	private TextView addMAils;
	private RecyclerView listMails;
	/**
	 * The same list instance is handed to MailsAdapter. Every add or remove must therefore be
	 * followed by notifyDataSetChanged, or the rows and the list drift apart.
	 */
	private List<String> mails = new ArrayList<>();
	private RecyclerView.LayoutManager layoutManager;
	private MailsAdapter mailsAdapter;
	private LinearLayout editLayout;
	private LinearLayout addMails;
	private TextView recieveT;
	private EditText editMail;
	private ImageView deleteEdit;
	private Document document;
	private Signer signer;
	/**
	 * Stays null until displayLocation or onLocationChanged sets it. isValidGPS treats null, or a
	 * latitude or longitude of exactly 0.0, as no location.
	 */
	private Location mLastLocation = null;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * Built with a Handler created on the thread that constructs the activity, so the address
	 * service's results arrive on that thread.
	 */
	private AddressResultReceiver mResultReceiver = new AddressResultReceiver(new Handler());
	// Boolean flag to toggle periodic location updates
	private boolean mRequestingLocationUpdates = true;
	/**
	 * Set in onCreate from whether the signer already has a non-empty mail; decides whether the
	 * mail editor starts hidden.
	 */
	private boolean hasEmail;
	/**
	 * While true, onPause finishes the activity. It is cleared before system dialogs or the
	 * settings resolution take focus, and onActivityResult sets it back to true.
	 */
	private boolean finishOnPause = true;
	/**
	 * Package-private and written from several places: isSaveDocument, the network and offline
	 * dialogs, and SaverDocument's background work. ChargeService and SaverDocument read it when
	 * picking a result branch.
	 */
	boolean saveDocument = false;
	/**
	 * Set from the background tasks when media is missing or empty or an exception occurs;
	 * onPostExecute then shows the media error instead of uploading or saving.
	 */
	private boolean isMediaError = false;
	private boolean signSameDevice = false;
	/**
	 * Guards clickNext against a second start, keeps onPause from finishing the activity or
	 * cancelling the task mid-send, and makes onResume show the progress dialog again.
	 */
	private boolean isSending = false;
	/**
	 * Latch that lets onLocationChanged accept only the first fix it receives.
	 */
	private boolean hasLocation = false;
	private ImageView imageView;
	/**
	 * Kept so onPause can cancel a ChargeService that is not yet sending; SaverDocument is not
	 * stored and cannot be cancelled that way.
	 */
	private ChargeService sendDataTask;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Upload progress callbacks handed to FADServices.sendFAD1. Only the progress update acts: a
	 * percentage of 45 shows the sending text followed by " 45%".
	 */
	private UploadProgressRequestBody.UploadCallbacks listener = new UploadProgressRequestBody.UploadCallbacks() {
		@Override
		public void onProgressUpdate(int percentage) {
			showDialog(getString(R.string.text_spinner_sending_information) + " "  + percentage  + "%");
		}

		@Override
		public void onError() {

		}

		@Override
		public void onFinish() {

		}
	};

	/**
	 * Outcome of the upload started in ChargeService.onPostExecute. onError is also called with 0
	 * from ChargeService.onCancelled.
	 */
	private OnSendingData onSendingDataListener = new OnSendingData() {
		@Override
		public void onSuccess() {
			// isSending is cleared so that a later onPause may finish the activity again.
			hideDialog();
			isSending = false;
			// Bumps the application's signature counter before the success dialog appears.
			FADApplication.getInstance().addNumSigs();
			// A fresh FadOnboarding is recorded as signed only when the document carries a
			// non-empty user id; otherwise the application's onboarding is left as it was.
			if (document.getIdUser() != null && document.getIdUser().length() > 0) {
				FADApplication.getInstance().setFadOnboarding(new FadOnboarding());
				FADApplication.getInstance().getFadOnboarding().setIdUser(document.getIdUser());
				FADApplication.getInstance().getFadOnboarding().setSigned(true);
			}
			// Only the dialog's button opens HistoryActivity and finishes this screen, so the
			// screen stays until the user taps it.
			Messages.showFADDialog(context.getString(R.string.title_success), signer.getName(),
					context.getString(R.string.description_success), context.getString(R.string.action_success),
					baseContext, 1, -1, new Messages.OnDialogButtonListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(SendDataActivity.this, HistoryActivity.class));
							finish();
						}
					}, null).show();
		}

		@Override
		public void onError(int statusCode) {
			hideDialog();
			isSending = false;
			// Any onboarding record left from an earlier success is dropped, so a failed send is
			// never reported as signed.
			if (FADApplication.getInstance().getFadOnboarding() != null) {
				FADApplication.getInstance().setFadOnboarding(null);
			}
			startActivity(new Intent(context, HistoryActivity.class));
			context.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		context = this;

		onStop = false;
		configProgressBar(context);


		// isDemo is inherited. In demo mode an empty Signer and Document stand in for the
		// application's current ones, so later calls that read their fields depend on the defaults
		// those classes give.
		if (!isDemo) {
			signer=FADApplication.getInstance().getCurrentSigner();
			document = FADApplication.getInstance().getDocument();
		} else {
			signer = new Signer();
			document = new Document();
		}

		// Registers this activity for onStopSignTime, which the signing timer calls when the
		// allowed time runs out.
		timerSignTask.setListener(this);
		imageViewLogo = findViewById(R.id.imageView);
		loadLogo(document.getId(), imageViewLogo);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Defaults to 0 when the launching intent carries no "totalSeconds" extra.
		totalSeconds = getIntent().getIntExtra("totalSeconds", 0);
		cancel = findViewById(R.id.lblAceptar);
		cancel.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_REGULAR, context));

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The first listener (accept) clears finishOnPause before finishing, so onPause
				// does not stop the timer and finish a second time; the second listener (decline)
				// leaves everything as it was.
				Messages.messageADCamera(getString(R.string.text_alert_cancel_process), context,
						new OnDialogClickListener() {
							@Override
							public void onDialogClick(View v) {
								finishOnPause = false;
								context.finish();
							}
						}, new OnDialogClickListener() {
							@Override
							public void onDialogClick(View v) {

							}
						}, timerSignTask);
			}
		});

		continueB = findViewById(R.id.continueB);
		confirmSign = findViewById(R.id.confirmSign);
		confirmSign.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

		recieveT = findViewById(R.id.recieveT);
		recieveT.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, context));

		// cancelClick is inherited and decides whether this tap is dropped; the click time is
		// recorded only for taps that get through. The button is disabled while the checks run and
		// re-enabled on each branch that does not go on to send.
		continueB.setOnClickListener(view -> {
			if (cancelClick()) {
				Log.i(TAG, "Click canceled");
				return;
			}
			mLastClickTime = SystemClock.elapsedRealtime();
			continueB.setEnabled(false);
			TypeNetwork typeNetwork = ValidationsUtils.isValidNetwork(context);
			// isSaveDocument runs first and, as a side effect, sets saveDocument and
			// signSameDevice. A same-device save skips every network and GPS check and goes
			// straight to sendData.
			if (!isSaveDocument() && ( !typeNetwork.isConnected() || !typeNetwork.isWIFI() ||
					(!isValidGPS() && !document.isAcceptNotLocalizationRequisition()))) {
				// Connected but not on Wi-Fi, with location satisfied: the user picks between
				// sending over this network or saving. For example, mobile data with a valid fix
				// lands here.
				if (typeNetwork.isConnected() && (isValidGPS() || document.isAcceptNotLocalizationRequisition())) {
					showDialogNetwork(typeNetwork.getType());
					continueB.setEnabled(true);
				} else if (!isValidGPS() && !document.isAcceptNotLocalizationRequisition()) {
					continueB.setEnabled(true);
					Toast.makeText(context, R.string.error_gps_send, Toast.LENGTH_SHORT).show();
				} else {
					continueB.setEnabled(true);
					Messages.messageADCamera(context.getResources().getString(R.string.error_network_save), context,
							new OnDialogClickListener() {
								@Override
								public void onDialogClick(View v) {
									saveDocument = true;
									clickNext(true);
								}
							}, view1 -> {
							}, timerSignTask);
				}
			} else {
				sendData();
			}
		});
		// Starts disabled; check() enables it once the mail list, or the typed mail, is valid.
		continueB.setEnabled(false);

		addMAils = findViewById(R.id.addMAils);
		addMAils.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
		addMails = findViewById(R.id.addMails);

		addMails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// First tap with the editor hidden only opens an empty editor. Later taps add the
				// typed mail when it is valid and the list has room. When the list is already
				// full, the editor is hidden and a toast is shown. A tap with an invalid mail and
				// room left does nothing.
				if (mails.size() < MailsAdapter.MAX_MAILS_ADD && editLayout.getVisibility() == View.GONE) {
					editLayout.setVisibility(View.VISIBLE);
					editMail.setText("");
				} else if (mails.size() < MailsAdapter.MAX_MAILS_ADD && Utils.validateEmail(editMail.getText().toString())) {
					editLayout.setVisibility(View.VISIBLE);
					mails.add(editMail.getText().toString());
					mailsAdapter.notifyDataSetChanged();
					editMail.setText("");
					// Reaching the maximum hides the editor through enableButton and re-validates
					// every listed mail.
					if (mails.size() == MailsAdapter.MAX_MAILS_ADD) {
						enableButton();
					}
				} else if (mails.size() >= MailsAdapter.MAX_MAILS_ADD) {
					editLayout.setVisibility(View.GONE);
					Toast.makeText(context, R.string.text_error_max_register_mails, Toast.LENGTH_SHORT).show();
				}

			}
		});
		listMails = findViewById(R.id.mails);
		editMail = findViewById(R.id.mailEdit);
		deleteEdit = findViewById(R.id.deleteEdit);
		editLayout = findViewById(R.id.editLay);

		// A signer with a mail gets the company mail first, when non-empty, then their own mail,
		// with the editor hidden and the button enabled. Otherwise the editor is shown for typing.
		hasEmail = signer.getMail() != null && signer.getMail().length() > 0;
		if (hasEmail) {
			if(!signer.getMailCompany().isEmpty()) {
				mails.add(signer.getMailCompany());
			}
			mails.add(signer.getMail());
			editLayout.setVisibility(View.GONE);
			check(true, 0);
		} else {
			editLayout.setVisibility(View.VISIBLE);
		}

		// Must run after mails is filled, because the adapter is given the same list instance.
		initMailsAdapter();

		editMail.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Spaces and newlines are stripped. setText triggers this watcher again with the
				// cleaned text, which then takes the validation branch, so every change is
				// validated exactly once.
				if (editable.toString().contains("\n") || editable.toString().contains(" ")) {
					editMail.setText(editable.toString().replace(" ", "").replace("\n", ""));
					editMail.setSelection(editMail.getText().length());
				} else {
					// Typing is validated only while the editor is visible; a hidden editor leaves
					// the button state to enableButton.
					if (editLayout.getVisibility() == View.VISIBLE) {
						check(Utils.validateEmail(editable.toString()), 0);
					}
				}
			}
		});

		// The delete icon hides the editor and recomputes the button state from the listed mails
		// alone, discarding whatever was typed.
		deleteEdit.setOnClickListener(view -> {
			enableButton();
		});
		// Fine location is requested first (code 9) and coarse second (code 10).
		// onRequestPermissionsResult continues the chain, and the client is built here only when
		// both are already held.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
					, 9);
		} else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}
					, 10);

		} else {

			mLastLocation = null;

			if (checkPlayServices()) {

				// Building the GoogleApi client
				createLocationRequest();
			}

		}
	}

	/**
	 * Hides the editor and enables the continue button only when every listed mail passes
	 * Utils.validateEmail; an empty list counts as valid.
	 */
	private void enableButton() {
		editLayout.setVisibility(View.GONE);
		check(validityMails(), 0);
	}

	/**
	 * Stops at the first mail that fails validation.
	 */
	private boolean validityMails() {
		boolean validity = true;
		for (String mail : mails) {
			if (!Utils.validateEmail(mail)) {
				validity = false;
				break;
			}
		}
		return validity;
	}

	/**
	 * A fix at exactly 0.0 latitude or longitude is treated as no location, which matches the
	 * zeroed location ChargeService writes when location is not required.
	 */
	private boolean isValidGPS() {
		return ValidationsUtils.isGPSAvailable(this) && mLastLocation != null && mLastLocation.getLatitude() != 0.0 && mLastLocation.getLongitude() != 0.0;
	}

	/**
	 * Returns true only when the signer has a non-empty device identifier, their order differs
	 * from the signer list size, and the list entry at index order has the same device identifier.
	 * saveDocument is reset to false first, then set from that result; signSameDevice keeps its
	 * previous value when the outer checks fail.
	 */
	private boolean isSaveDocument() {
		int order = signer.getOrder();
		saveDocument = false;
		if (signer.getSignDevicePhone() != null && !signer.getSignDevicePhone().equalsIgnoreCase("")) {
			if (order != document.getSignerList().size()) {
				signSameDevice = signer.getSignDevicePhone().equals(document.getSignerList().get(signer.getOrder()).getSignDevicePhone());
				if (signSameDevice) {
					saveDocument = true;
				}
			}
		}
		return saveDocument;
	}

	private void sendData() {
		// The confirmation wording and button say save or send depending on saveDocument, as last
		// set by isSaveDocument or a dialog choice. The continue button is passed to the
		// confirmation as well.
		Messages.messageM1Confirmation(document,
				getString(R.string.text_shipment_confirmation),
				signer, String.format(getString(R.string.text_send_procces), document.getNameDocument(),
						saveDocument ? getString(R.string.text_save) : getString(R.string.text_send)),
				saveDocument ? getString(R.string.text_save) : getString(R.string.text_send)
				, getString(R.string.cancel), "FAD1",
				context, continueB);
	}

	/**
	 * The title is the fixed text "Red", so the title branch always sets it. The positive button
	 * sends over the current network; the negative button saves instead.
	 */
	private void showDialogNetwork(String networkType) {
		String title = "Red";
		String aceptar = getString(R.string.accept);
		String guardar = getString(R.string.text_save);
		String message = String.format(getString(R.string.warning_network_send), networkType);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		View dialogView = context.getLayoutInflater().inflate(R.layout.alert_messagem1confirmation, null);
		builder.setView(dialogView);
		final AlertDialog ad = builder.create();
		ad.show();
		TextView titleT = dialogView.findViewById(R.id.messageadTitle);
		TextView nameT = dialogView.findViewById(R.id.nameUser);
		nameT.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_SEMIBOLD, context));
		nameT.setVisibility(View.GONE);
		if (title.equals("")) {
			titleT.setVisibility(View.GONE);
		} else {
			titleT.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
			titleT.setText(title);
		}
		TextView messageT = dialogView.findViewById(R.id.messageadMessage);
		messageT.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_LIGHT, context));
		messageT.setText(message);

		Button positiveButton = dialogView.findViewById(R.id.bAccept);
		positiveButton.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

		Button negativeButton = dialogView.findViewById(R.id.bCancel);
		negativeButton.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

		if (!aceptar.isEmpty()) {
			positiveButton.setText(aceptar);
		}

		if (!guardar.isEmpty()) {
			negativeButton.setText(guardar);
		} else {
			negativeButton.setVisibility(View.GONE);
		}

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				sendData();
			}
		});

		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				// Saving marks saveDocument before clickNext, so ChargeService returns null after
				// packaging and onPostExecute takes a save branch.
				saveDocument = true;
				clickNext(true);
			}
		});

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {

			// Fine location was granted. The coarse request is chained, or the client is built when
			// both are held; the last location is read once it is connected (onConnected).
			case 9:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}
								, 10);
					} else {
						if (checkPlayServices()) {
							createLocationRequest();
						}
						// The last location can be read right away only if a client from an
						// earlier attempt is already connected; otherwise onConnected reads it
						// later.
						if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
							mLastLocation = LocationServices.FusedLocationApi
									.getLastLocation(mGoogleApiClient);
						}

					}
				}
				break;

			// Coarse location was granted. The last location is read from an existing connected
			// client, a new client is built, and updates are requested when the existing client is
			// connected.
			case 10:

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
						mLastLocation = LocationServices.FusedLocationApi
								.getLastLocation(mGoogleApiClient);
					}
					if (checkPlayServices()) {
						createLocationRequest();
					}

					if (mRequestingLocationUpdates && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
						startLocationUpdates();
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Builds and connects a new GoogleApiClient each time it is called, replacing any earlier one
	 * in mGoogleApiClient. It then asks the Settings API whether the high-accuracy request can be
	 * met.
	 */
	protected void createLocationRequest() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();

		mGoogleApiClient.connect();

		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FATEST_INTERVAL);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(mLocationRequest);

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
				.checkLocationSettings(mGoogleApiClient, builder.build());

		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {

				final Status status = result.getStatus();
				switch (status.getStatusCode()) {
					// Location settings already satisfy the request, so the last known location is
					// read now.
					case LocationSettingsStatusCodes.SUCCESS:
						// All location settings are satisfied. The client can initialize location
						// requests here.
						displayLocation();

						break;
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						// Location settings are not satisfied. But could be fixed by showing the user
						// a dialog.
						try {

							// Show the dialog by calling startResolutionForResult(),
							// and check the result in onActivityResult().
							finishOnPause = false;
							// finishOnPause is cleared first so the onPause caused by the settings
							// dialog does not finish this activity.
							status.startResolutionForResult(SendDataActivity.this, REQUEST_CHECK_SETTINGS);
						} catch (IntentSender.SendIntentException e) {
							// Ignore the error.
						}
						break;
					// Nothing is shown; mLastLocation stays as it was, and the GPS checks on the
					// continue button decide what happens.
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						// Location settings are not satisfied. However, we have no way to fix the
						// settings so we won't show the dialog.

						break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Read before the request code is checked; finishOnPause is reset for every returning
		// result, not just the settings one.
		final LocationSettingsStates states = LocationSettingsStates.fromIntent(data);
		// Any returning result restores finishOnPause, so a later onPause finishes the activity again.
		finishOnPause = true;
		if (requestCode == REQUEST_CHECK_SETTINGS) {

			switch (resultCode) {
				case RESULT_OK:
					displayLocation();
					break;

			}
		}
	}

	/**
	 * Creating google api client object
	 */
	protected synchronized void buildGoogleApiClient() {
		// Builds a client without connecting it.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}

	/**
	 * The receiver and location travel under these extra keys, so FetchAddressIntentService must
	 * read them with the same strings.
	 */
	protected void startIntentService() {
		Intent intent = new Intent(this, FetchAddressIntentService.class);
		intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);
		intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", mLastLocation);
		startService(intent);
	}

	/**
	 * Method to verify google play services on the device
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			// finishOnPause is cleared so the Play Services error dialog's onPause does not finish this
			// activity.
			finishOnPause = false;
			// The error dialog appears only for errors the user can resolve; in every failing case
			// false is returned and finishOnPause stays cleared.
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}

			return false;
		}

		return true;
	}

	/**
	 * Reads the last known location once the location permissions are granted
	 */
	private void displayLocation() {

		// With either permission missing, a permission is requested and mLastLocation is left as
		// it was. getLastLocation may itself return null when no fix is known, in which case
		// onLocationChanged supplies the first one.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
					, 9);
		} else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}
					, 10);

		} else {
			mLastLocation = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
		}

	}

	/**
	 * Google api callback methods
	 */
	@Override
	public void onConnected(Bundle arg0) {

		// Reads any last known location before updates start, so the geocoding step below can run
		// without waiting for a new fix.
		displayLocation();

		// Once connected with google api, get the location

		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
					, 9);
		} else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}
					, 10);

		} else {
			// Updates are requested here. When a location is known and a Geocoder is present, the
			// address lookup runs and updates are requested once more because
			// mRequestingLocationUpdates defaults to true. A missing Geocoder returns early after
			// a toast.
			startLocationUpdates();

			if (mLastLocation != null) {

				if (!Geocoder.isPresent()) {
					Toast.makeText(this, "No GEOCODER", Toast.LENGTH_LONG).show();
					return;
				}

				startIntentService();
			}

			// Once connected with google api, get the location
			if (mRequestingLocationUpdates) {
				startLocationUpdates();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onStop = false;
		// Without Play services the button stays disabled. Otherwise it is enabled, and the
		// "obtaining location" spinner is shown whenever the document requires location and none
		// is known yet; onLocationChanged hides it.
		if (!checkPlayServices()) {

			showToast(context, R.string.text_error_playservices);
			continueB.setEnabled(false);
		} else {
			continueB.setEnabled(true);
			if (!document.isAcceptNotLocalizationRequisition()) {
				if (mLastLocation == null) {
					showDialogL();
				}
			}


			// Restores a progress dialog with no text when the screen returns while an upload or
			// packaging is still running.
			if (isSending) {
				showDialog("");
			}
		}

	}

	public void showDialogL() {
		showDialog(getString(R.string.text_obtaining_location_senddata));
	}

	public void hiddeDialogL() {

		hideDialog();


	}

	/**
	 * Starting the location updates
	 */
	protected void startLocationUpdates() {

		// When fine location is missing, both permissions are requested together under code 9
		// instead of registering for updates.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
					, 9);
		} else {
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mGoogleApiClient, mLocationRequest, this);
		}

	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// Reconnects at once, with no delay or limit on attempts.
		mGoogleApiClient.connect();
	}

	@Override
	public void onLocationChanged(Location location) {

		// Assign the new location
		if (!hasLocation) {
			hasLocation = true;
			mLastLocation = location;
			displayLocation();
			hiddeDialogL();
		}
	}

	/**
	 * Runs at most once until isSending is cleared by a task or the listener. A valid mail still
	 * in the open editor is appended before packaging. Same-device signing uses SaverDocument;
	 * anything else uses ChargeService. Both run on the thread pool executor instead of
	 * AsyncTask's default serial one.
	 */
	public void clickNext(boolean saver) {
		if (!isSending) {
			isSending = true;
			timerSignTask.stopTimer();
			if (editLayout.getVisibility() == View.VISIBLE && Utils.validateEmail(editMail.getText().toString())) {
				mails.add(editMail.getText().toString());
			}
			if(signSameDevice){
				new SaverDocument(context, saver).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else {
				sendDataTask = new ChargeService(context, saver);
				sendDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		}
	}


	@Override
	public int getLayout() {
		return R.layout.activity_senddata;
	}

	/**
	 * Uses a vertical LinearLayoutManager and disables nested scrolling so the list scrolls with
	 * its parent.
	 */
	private void initMailsAdapter() {
		mailsAdapter = null;
		mailsAdapter = new MailsAdapter(this, mails, this);
		layoutManager = new LinearLayoutManager(this);
		listMails.setAdapter(mailsAdapter);
		listMails.setLayoutManager(layoutManager);
		listMails.setNestedScrollingEnabled(false);
	}


	/**
	 * Toggles the continue button and the add-mail label together between the enabled and disabled
	 * drawable and colour.
	 */
	public void check(boolean enabled, int updateGallery) {

		if (enabled) {
			continueB.setBackgroundResource(R.drawable.rounded_enable);
			continueB.setEnabled(true);
			addMAils.setTextColor(context.getResources().getColor(R.color.orangeAxa));
			addMAils.setEnabled(true);
		} else {
			continueB.setBackgroundResource(R.drawable.rounded_disable);
			continueB.setEnabled(false);
			addMAils.setTextColor(context.getResources().getColor(R.color.grayDark));
			addMAils.setEnabled(false);
		}
	}

	/**
	 * Returns true when every signer whose statusCompleted is not "0" is the current signer,
	 * matched by id ignoring case; an empty list returns true. For example, statuses ["0", "1"]
	 * with the current signer second return true.
	 */
	public boolean isLastSigner() {
		List<Signer> list = document.getSignerList();
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).getStatusCompleted().equalsIgnoreCase("0")) {
				if (!list.get(i).getId().equalsIgnoreCase(signer.getId())) {
					return false;
				}
			}
		}
		return true;
	}


	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour with a confirmation dialog, so back does not close
		// the screen directly.
		Messages.messageAD("", getString(R.string.text_alert_cancel_process),
				getString(R.string.accept), getString(R.string.cancel),
				context);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only logs the error code; mLastLocation stays null, and the GPS checks on the continue
		// button handle that case.
		Log.i("", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
	}

	@Override
	public void onStopSignTime() {
		// Called from the timer rather than the UI thread, so the expiry dialog is posted with
		// runOnUiThread. The inherited resetTimer flag is set first.
		resetTimer = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Messages.showFADDialog(getString(R.string.title_expired), signer.getName(),
						getString(R.string.description_expired), getString(R.string.action_expired), SendDataActivity.this,
						1, timerSignTask);
			}
		});

	}

	@Override
	public void removeItem(int position, View view) {
		// MailsAdapter reports the row position, which indexes the shared mails list directly.
		mails.remove(position);
		mailsAdapter.notifyDataSetChanged();

	}


	@Override
	public void onPause() {
		super.onPause();
		onStop = true;
		// Leaving the screen ends the signing, unless finishOnPause is false or a send is in progress.
		// finishOnPause is false when a settings or Play Services dialog was opened from here, or when
		// the cancel confirmation was accepted.
		if (finishOnPause && !isSending) {
			if (timerSignTask != null) {
				timerSignTask.stopTimer();
			}
			finish();
		}
		// A task that has not reached the sending stage is cancelled, and its onCancelled routes
		// through onSendingDataListener.onError(0) to HistoryActivity.
		if (sendDataTask != null && !isSending) {
			sendDataTask.cancel(true);
		}
		continueB.setEnabled(true);
	}

	/**
	 * Safe to call before a client exists. It is called from onStop and from
	 * ChargeService.onPreExecute.
	 */
	private void stopUpdateLocation() {
		if (mGoogleApiClient != null) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		onStop = true;
		stopUpdateLocation();
	}


	/**
	 * Builds the signed package in the background. When select is true the whole requisition
	 * package is encrypted and returned for upload; otherwise only this signer's encrypted m1 tar
	 * is returned. A null result together with the shared flags selects the outcome in
	 * onPostExecute.
	 */
	@SuppressWarnings("unchecked")
	private class ChargeService extends AsyncTask<Void, Void, byte[]> {
		private Activity context;
		private String fechaA = "";
		private String checksum = "";
		private boolean select;

		public ChargeService(Activity context, boolean acepta) {
			this.context = context;
			this.select = acepta;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Timer and location updates stop before packaging, so the location written into the
			// files cannot change mid-run.
			timerSignTask.stopTimer();
			stopUpdateLocation();
			if (!onStop) {
				showDialog(getString(R.string.text_packing_signatures));
			}
		}

		@Override
		protected byte[] doInBackground(Void... voids) {

			byte[] result = null;

			// When the document does not require location, the known location is zeroed so the
			// files record 0.0 instead of the real position.
			if (document.isAcceptNotLocalizationRequisition() && mLastLocation != null) {
				mLastLocation.setLongitude(0D);
				mLastLocation.setLatitude(0D);
			}
			signer.setLatitude(mLastLocation != null ? String.valueOf(mLastLocation.getLatitude()) : "0.0");
			signer.setLongitude(mLastLocation != null ? String.valueOf(mLastLocation.getLongitude()) : "0.0");
			Date date = new Date();
			// Date.getYear counts from 1900 and getMonth from 0, so both are shifted; to2Digits
			// pads the other fields. A month index of 2 becomes "03", giving the form yyyy-MM-dd
			// HH:mm.
			fechaA = (date.getYear() + 1900) + "-" + Utils.to2Digits((date.getMonth() + 1) + "") + "-" +
							 Utils.to2Digits(date.getDate() + "") + " " +
							 Utils.to2Digits(date.getHours() + "") + ":" +
							 Utils.to2Digits(date.getMinutes() + "");
			signer.setDate(fechaA);
			signer.setSigned(true);
			// Replaces this signer's entry in the document's list, so the XML builders below see
			// the updated location, date and signed state.
			document.getSignerList().set(Utils.getPositionSigner(document, signer), signer);

			AndroidUtils.updateDeviceInfo(context, signer);

			SingletonFADDB.getInstance(context)
					.getFADDBHelper().updateSignerDeviceInfo(signer);
			SingletonFADDB.getInstance(context).getFADDBHelper().updateSignerStatusCompleted(
					signer.getId(), mLastLocation, fechaA, "1");

			List<File> videos = new ArrayList<>();
			videos.add(new File(Utils.getPath("firma.mp4", context)));
			// The voice video is checked only when the document requires video, but all three
			// video slots are read into mediaBytes below either way.
			if (!document.isAcceptNotVideoRequisiton()) {
				videos.add(new File(Utils.getPath("firmavoz.mp4", context)));
			}
			videos.add(new File(Utils.getPath("preCrop.mp4.mp4", context)));
			if (!Utils.checkVideos(videos)) {
				isMediaError = true;
				return null;
			} else {
				videos.clear();
				List<byte[]> mediaBytes = new ArrayList<>();
				mediaBytes.add(Utils.FileToBytes(Utils.getPath("firma.mp4", context)));
				mediaBytes.add(Utils.FileToBytes(Utils.getPath("firmavoz.mp4", context)));
				mediaBytes.add(Utils.FileToBytes(Utils.getPath("preCrop.mp4.mp4", context)));
				mediaBytes.add(Utils.FileToBytes(Utils.getPath("firma.jpg", context)));
				if (signer.isIneFront()) {
					mediaBytes.add(Utils.FileToBytes(Signer.getInstance().getFacePhoto()));
					mediaBytes.add(Utils.FileToBytes(Signer.getInstance().getFrontIdCardPhoto()));
					mediaBytes.add(Utils.FileToBytes(Signer.getInstance().getBackIdCardPhoto()));
				}
				// Only a non-empty-path read giving zero bytes counts as a failure; a null array
				// passes. On failure, the temporary media files are deleted and device details are
				// logged to Firebase Analytics and Crashlytics before returning null.
				for (byte[] bytes : mediaBytes) {
					if (bytes != null && bytes.length == 0) {
						isMediaError = true;
						new File(Utils.getPath("firma.mp4", context)).delete();
						new File(Utils.getPath("firmavoz.mp4", context)).delete();
						new File(Utils.getPath("preCrop.mp4.mp4", context)).delete();
						new File(Utils.getPath("firma.jpg", context)).delete();
						Bundle bundle = new Bundle();
						bundle.putString("device_name", signer.getAndroidDevice().getDeviceName());
						bundle.putString("device_model", signer.getAndroidDevice().getDeviceModel());
						bundle.putString("operating_system", signer.getAndroidDevice().getOperatingSystem());
						bundle.putString("operating_system_version",
										 signer.getAndroidDevice().getOperatingSystemVersion());
						bundle.putString("operating_system_comp",
										 signer.getAndroidDevice().getOperatingSystemCompilation());
						bundle.putString("version_app", signer.getAndroidDevice().getVersionApp());
						bundle.putString("msg", "Error en el recuperado de imagen");
						mFirebaseAnalytics.logEvent("image_error", bundle);
						Crashlytics.logException(new Exception("Error en el recuperado de imagen de BD"));
						return null;
					}
				}
				// The media is already held in memory, so the source files are removed before it
				// is stored in the database.
				new File(Utils.getPath("firma.mp4", context)).delete();
				new File(Utils.getPath("firmavoz.mp4", context)).delete();
				new File(Utils.getPath("preCrop.mp4.mp4", context)).delete();
				new File(Utils.getPath("firma.jpg", context)).delete();
				if (signer.isIneFront()) {
					new File(Signer.getInstance().getFacePhoto()).delete();
					new File(Signer.getInstance().getFrontIdCardPhoto()).delete();
					new File(Signer.getInstance().getBackIdCardPhoto()).delete();
				}

				SingletonFADDB.getInstance(context)
						.getFADDBHelper().setMedia(document.getId(), signer.getId(), mediaBytes);

				SingletonFADDB.getInstance(context).getFADDBHelper().setMails(
						document, signer.getId(), mails);
				try {
					// The m1 XML is tarred and encrypted with the document key and vector. That
					// encrypted tar is the result when select is false; the XML, its tar and the
					// raw m1 bytes stored in the database are removed or copied before the files
					// are deleted.
					if (XmlUtils.createXMLm1(document, signer, mails, mLastLocation, fechaA, context)) {

						List<File> m1files = new ArrayList<>();
						m1files.add(new File(Utils.getPath(signer.getOrder() + "_m1.xml", context)));
						String path = Utils.createTar(document,
								m1files, context);
						byte[] encryptData =
								CryptManager.encrypt(Utils.FileToBytes(path), document.getKey(),
										document.getVector());

						m1files.add(new File(path));

						SingletonFADDB.getInstance(context).getFADDBHelper().setM1(signer.getId(),
								Utils.FileToBytes(Utils.getPath(signer.getOrder() + "_m1.xml", context)));

						for (File file : m1files) {
							file.delete();
						}

						// The signature XML is numbered with the next document version, matching
						// the version bump done when a same-device save completes.
						if (XmlUtils.createXMLSignature(signer.getSignature(), document.getCurrentVersion() + 1, context)) {
							SingletonFADDB.getInstance(context).getFADDBHelper().setSignature(signer.getId(), Utils.FileToBytes(Utils.getPath("signature_" + (document.getCurrentVersion() + 1) + ".xml", context)));
						}

						if (select) {
							List<File> files =
									SingletonFADDB.getInstance(context).getFADDBHelper().getAllMediaFromRequisition(document.getId(), signer.getOrder(), document.isAcceptNotVideoRequisiton());
							for (File file : files) {
								// A requisition media file of 0 or 1 bytes is treated as a failed
								// read; every collected file is deleted and null is returned with
								// isMediaError set.
								if (file != null && (file.length() == 0 || file.length() == 1)) {
									Bundle bundle = new Bundle();
									bundle.putString("device_name", signer.getAndroidDevice().getDeviceName());
									bundle.putString("device_model", signer.getAndroidDevice().getDeviceModel());
									bundle.putString("operating_system", signer.getAndroidDevice().getOperatingSystem());
									bundle.putString("operating_system_version",
													 signer.getAndroidDevice().getOperatingSystemVersion());
									bundle.putString("operating_system_comp",
													 signer.getAndroidDevice().getOperatingSystemCompilation());
									bundle.putString("version_app", signer.getAndroidDevice().getVersionApp());
									bundle.putString("msg", "Error en el recuperado de imagen de BD");
									mFirebaseAnalytics.logEvent("image_error", bundle);
									Crashlytics.logException(new Exception("Error en el recuperado de imagen de BD"));
									isMediaError = true;
									for (File f : files) {
										f.delete();
									}
									return null;
								}
							}

							// The final package collects data.xml, the PDF copied under the
							// document's name, the logo when present, every stored m1 file and
							// finally control.xml. The tar of all of them is then encrypted into
							// result.
							if (XmlUtils.createXMLFinal(document, mLastLocation, fechaA, context)) {
								files.add(new File(Utils.getPath("data.xml", context)));
								byte[] pdffile = Utils.FileToBytes(Utils.getPath(document.getId() + ".pdf", context));
								Utils.BytesToFile(document.getNameDocument() + ".pdf", pdffile, context);
								files.add(new File(Utils.getPath(document.getNameDocument() + ".pdf", context)));

								byte[] logo = document.getLogo();
								if (logo != null) {
									Utils.BytesToFile("icon.png", logo, context);
									files.add(new File(Utils.getPath("icon.png", context)));
								}

								for (String m1name : SingletonFADDB.getInstance(context).getFADDBHelper().getAllM1FromRequisition(document.getId())) {
									files.add(new File(Utils.getPath(m1name, context)));
								}

								if (XmlUtils.createXMLControlF(document, files, fechaA, context)) {
									files.add(new File(Utils.getPath("control.xml", context)));

									result =
											CryptManager.encrypt(Utils.FileToBytes(Utils.createTar(document, files, context)), document.getKey(),
													document.getVector());

									// The tar and the PDF stored under the document id are added
									// only so the loop below deletes them with the rest.
									files.add(new File(Utils.getPath(document.getId() + ".tar", context)));
									files.add(new File(Utils.getPath(document.getId() + ".pdf", context)));

									for (File f : files) {
										f.delete();
									}

									// The checksum is computed over the encrypted package: its
									// SHA-256 hex digest is decoded back to raw bytes and
									// encrypted with the same key and vector; the hex text that
									// returns is hex-encoded once more for the checksum header.
									byte[] encryptedDigest = CryptManager.encrypt(
											CryptoUtil.decodeHex(CryptoUtil.generateSha256(result).toCharArray()),
											document.getKey(), document.getVector());
									checksum = CryptoUtil.bytesToHex(encryptedDigest);

									// Requisition status becomes "2" and signer status "4" once
									// the package is built. A save request then returns null, even
									// though a package was produced, so onPostExecute takes a save
									// branch.
									SingletonFADDB.getInstance(context).getFADDBHelper()
											.updateRequisitionStatusCompleted(document.getId(), "2");
									SingletonFADDB.getInstance(context).getFADDBHelper()
											.updateSignerStatusCompleted(signer.getId(), mLastLocation, fechaA, "4");
									if (saveDocument) {
										return null;
									}

								} else {
									// Signer status "3" is recorded when control.xml or the final
									// XML could not be built; result is still null and is
									// returned.
									SingletonFADDB.getInstance(context).getFADDBHelper()
											.updateSignerStatusCompleted(signer.getId(), mLastLocation, fechaA, "3");
								}
							} else {
								SingletonFADDB.getInstance(context).getFADDBHelper()
										.updateSignerStatusCompleted(signer.getId(), mLastLocation, fechaA, "3");
							}
							return result;
						} else {

							return encryptData;
						}
					}
				} catch (Exception e) {
					isMediaError = true;
					Log.e("Alban", e.toString());
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// Cancellation is handled the same way as a failed upload and leaves for
			// HistoryActivity.
			onSendingDataListener.onError(0);
		}


		@Override
		protected void onPostExecute(byte[] file) {
			super.onPostExecute(file);
			// Branches are tried in order: a package uploads; a media error resets the signer; a
			// same-device save bumps the version and marks each sign checked; a plain save just
			// leaves; anything else shows a retry toast. Every path except the upload clears
			// isSending.
			if (file != null) {
				showDialog(getString(R.string.text_spinner_sending_information));
				isSending = true;
				FADServices.sendFAD1(document, signer, file, checksum, mLastLocation, fechaA, baseContext,
						listener, onSendingDataListener);
			} else if (file == null && isMediaError) {
				isSending = false;
				onErrorFiles();
				Messages.showErrorMediaDialog(context);
			} else if (file == null && saveDocument && signSameDevice) {
				isSending = false;
				// The next signer works on the next version, so the version is incremented and
				// persisted, the dashboard status is set to "turno", and this signer's status goes
				// back to "0".
				document.setCurrentVersion(document.getCurrentVersion() + 1);
				document.setStatusDashboard("turno");
				SingletonFADDB.getInstance(context).getFADDBHelper().setCurrentVersionDocument(
						document.getCurrentVersion(), document.getId());
				SingletonFADDB.getInstance(SendDataActivity.this).getFADDBHelper().updateSignerStatusCompleted(
						signer.getId(), mLastLocation, fechaA, "0");
				SingletonFADDB.getInstance(context).getFADDBHelper().setStatusDashBoardDocument(document.getId());

				for (int i = 0; i < signer.getSigns().size(); i++) {
					SingletonFADDB.getInstance(context).getFADDBHelper().
							setupdateSignCheck(signer.getSigns().get(i).getId(), true);
				}
				Toast.makeText(context, getString(R.string.text_saved_document), Toast.LENGTH_SHORT).show();
				hideDialog();
				Intent i = new Intent(context, HistoryActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				context.finish();
			} else if (file == null && saveDocument) {
				isSending = false;
				hideDialog();
				Toast.makeText(context, getString(R.string.text_saved_document), Toast.LENGTH_SHORT).show();
				context.startActivity(new Intent(context, HistoryActivity.class));
				context.finish();
			} else {
				isSending = false;
				hideDialog();

				Toast.makeText(context, "Error al enviar, intenta nuevamente", Toast.LENGTH_SHORT).show();
				Intent i = new Intent(context, HistoryActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				context.finish();
			}
		}
	}



	/**
	 * Reverts the signer's signed state and removes the partially stored requisition data so the
	 * media can be captured again.
	 */
	private void onErrorFiles() {
		signer.setSigned(false);
		SingletonFADDB.getInstance(context).getFADDBHelper().deletePartialRequisition(document.getId());
		SingletonFADDB.getInstance(context).getFADDBHelper().updateSignerErrorMedia(signer.getId());
	}

	class AddressResultReceiver extends ResultReceiver {
		public AddressResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			// The address text comes back under this key from FetchAddressIntentService and is
			// held only in a local variable.
			String mAddressOutput = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");

		}

	}

	/**
	 * Implemented by onSendingDataListener and handed to FADServices.sendFAD1 to report the upload
	 * outcome.
	 */
	public interface OnSendingData {
		void onSuccess();

		void onError(int statusCode);
	}

	/**
	 * Stores this signer's media, mails, m1 XML and signature for a later signer on the same
	 * device. result is never assigned, so doInBackground always returns null, and onPostExecute
	 * decides from isMediaError, saveDocument and signSameDevice.
	 */
	@SuppressWarnings("unchecked")
	private class SaverDocument extends AsyncTask<Void, Void, byte[]> {
		private Activity context;
		private String fechaA = "";
		private String checksum = "";
		private boolean select;

		public SaverDocument(Activity context, boolean acepta) {
			this.context = context;
			this.select = acepta;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(getString(R.string.text_saving_signs));
		}

		@Override
		protected byte[] doInBackground(Void... voids) {

			byte[] result = null;
			// Same location zeroing, date format and signer update as ChargeService, so stored
			// records match what an upload would contain.
			if (document.isAcceptNotLocalizationRequisition() && mLastLocation != null) {
				mLastLocation.setLongitude(0D);
				mLastLocation.setLatitude(0D);
			}
			signer.setLatitude(mLastLocation != null ? String.valueOf(mLastLocation.getLatitude()) : "0.0");
			signer.setLongitude(mLastLocation != null ? String.valueOf(mLastLocation.getLongitude()) : "0.0");
			Date date = new Date();
			fechaA = (date.getYear() + 1900) + "-" + Utils.to2Digits((date.getMonth() + 1) + "") + "-" +
							 Utils.to2Digits(date.getDate() + "") + " " +
							 Utils.to2Digits(date.getHours() + "") + ":" +
							 Utils.to2Digits(date.getMinutes() + "");
			signer.setDate(fechaA);
			signer.setSigned(true);
			document.getSignerList().set(Utils.getPositionSigner(document, signer), signer);

			AndroidUtils.updateDeviceInfo(context, signer);

			SingletonFADDB.getInstance(context)
					.getFADDBHelper().updateSignerDeviceInfo(signer);
			SingletonFADDB.getInstance(context).getFADDBHelper().updateSignerStatusCompleted(
					signer.getId(), mLastLocation, fechaA, "1");

			List<byte[]> mediaBytes = new ArrayList<>();

			mediaBytes.add(Utils.FileToBytes(Utils.getPath("firma.mp4", context)));
			mediaBytes.add(Utils.FileToBytes(Utils.getPath("firmavoz.mp4", context)));
			mediaBytes.add(Utils.FileToBytes(Utils.getPath("preCrop.mp4.mp4", context)));
			mediaBytes.add(Utils.FileToBytes(Utils.getPath("firma.jpg", context)));
			if (signer.isIneFront()) {
				mediaBytes.add(Utils.FileToBytes(Signer.getInstance().getFacePhoto()));
				mediaBytes.add(Utils.FileToBytes(Signer.getInstance().getFrontIdCardPhoto()));
				mediaBytes.add(Utils.FileToBytes(Signer.getInstance().getBackIdCardPhoto()));
			}
			// Here a failed read is a single zero byte, not an empty array as in ChargeService.
			// The source files are kept when this check fails.
			for (byte[] mediaByte : mediaBytes) {
				if (mediaByte != null && mediaByte.length == 1 && mediaByte[0] == 0) {
					isMediaError = true;
					return null;
				}
			}
			new File(Utils.getPath("firma.mp4", context)).delete();
			new File(Utils.getPath("firmavoz.mp4", context)).delete();
			new File(Utils.getPath("preCrop.mp4.mp4", context)).delete();
			new File(Utils.getPath("firma.jpg", context)).delete();
			SingletonFADDB.getInstance(context)
					.getFADDBHelper().setMedia(document.getId(), signer.getId(), mediaBytes);

			SingletonFADDB.getInstance(context).getFADDBHelper().setMails(
					document, signer.getId(), mails);
			try {
				// saveDocument is overwritten with whether the m1 XML was created. onPostExecute
				// only finalizes the save when that is true, signSameDevice is set and nothing
				// failed; a failure here shows the media error instead.
				saveDocument =
						XmlUtils.createXMLm1(document, signer, mails, mLastLocation, fechaA, context);
				// When the signature XML cannot be created, the task returns before the m1 bytes
				// are stored.
				if (XmlUtils.createXMLSignature(signer.getSignature(), document.getCurrentVersion() + 1, context)) {
					SingletonFADDB.getInstance(context).getFADDBHelper().setSignature(signer.getId(), Utils.FileToBytes(Utils.getPath("signature_" + (document.getCurrentVersion() + 1) + ".xml", context)));
				} else
					return null;
				SingletonFADDB.getInstance(context).getFADDBHelper().setM1(signer.getId(),
						Utils.FileToBytes(Utils.getPath(signer.getOrder() + "_m1.xml", context)));
			} catch (Exception e) {
				isMediaError = true;
				Log.e("Error en docuemnto", e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(byte[] file) {
			super.onPostExecute(file);
			// A media error only shows the dialog. When neither the error nor the same-device save
			// applies, nothing is shown and the screen stays as it was.
			if (isMediaError) {
				Messages.showErrorMediaDialog(context);
			} else if (file == null && saveDocument && signSameDevice) {
				document.setCurrentVersion(document.getCurrentVersion() + 1);
				document.setStatusDashboard("turno");
				SingletonFADDB.getInstance(context).getFADDBHelper().setCurrentVersionDocument(
						document.getCurrentVersion(), document.getId());
				SingletonFADDB.getInstance(SendDataActivity.this).getFADDBHelper().updateSignerStatusCompleted(
						signer.getId(), mLastLocation, fechaA, "0");
				SingletonFADDB.getInstance(context).getFADDBHelper().setStatusDashBoardDocument(document.getId());

				for (int i = 0; i < signer.getSigns().size(); i++) {
					SingletonFADDB.getInstance(context).getFADDBHelper().
							setupdateSignCheck(signer.getSigns().get(i).getId(), true);
				}
				Toast.makeText(context, getString(R.string.text_save), Toast.LENGTH_SHORT).show();
				hideDialog();
				Intent i = new Intent(context, HistoryActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				context.finish();
			}
			// Cleared on every path, so a new tap on continue can start another attempt.
			isSending = false;
		}
	}
}
