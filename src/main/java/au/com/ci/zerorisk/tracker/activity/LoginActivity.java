/*
 * Runs the sign-in screen. On start it checks Google Play services, and if an email is saved in
 * the "userdetails" preferences it resumes that session through a ValidationChecker; the login
 * form is made visible only when that check fails or no email is stored. Typing a well-formed
 * email asks EmailChecker whether the address belongs to a company, which shows or hides the
 * password and register controls and sets the shared isCompany flag. The login button runs a fixed
 * chain of checks and then LoginChecker: individuals go straight to MainActivity, while companies
 * wait in a progress dialog as checkLoopAuth polls for validation.
 */
package au.com.ci.zerorisk.tracker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.controller.ApplicationController;
import au.com.ci.zerorisk.tracker.remoting.login.EmailChecker;
import au.com.ci.zerorisk.tracker.remoting.login.LoginChecker;
import au.com.ci.zerorisk.tracker.remoting.login.ValidationChecker;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.remoting.utils.AndroidBug5497Workaround;
import au.com.ci.zerorisk.tracker.utils.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

public class LoginActivity extends Activity {

	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Request code passed to getErrorDialog in checkPlayServices when the user can resolve the
	 * Play services problem.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 8000;

	private EditText mEmailEditText;
	private EditText mPasswordEditText;

	/**
	 * One error dialog shared by every path; each path rewrites the title and message before
	 * calling show, and any text a path does not set stays from the previous use.
	 */
	private AlertDialog mDialog = null;
	/**
	 * Created only after a successful company login request, and dismissed by checkLoopAuth when
	 * polling ends.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Becomes true once validation succeeds, after which checkLoopAuth no longer executes a
	 * checker.
	 */
	private boolean isValid = false;
	/**
	 * Set by the progress dialog's Cancel button, then read and cleared by the next checkLoopAuth
	 * round.
	 */
	private boolean isCancelled = false;

	/**
	 * Starts from the saved preference and is overwritten by each EmailChecker response; it picks
	 * the login branch and is passed on to MainActivity.
	 */
	private boolean isCompany;

	private LinearLayout mGroupLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);
		AndroidBug5497Workaround.assistActivity(this);

		// check availability of google play services
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// A failure shows the Play services error dialog; any exception from showing it is only
		// logged, so the screen still loads.
		if (errorCode != ConnectionResult.SUCCESS) {
			try {
				GooglePlayServicesUtil.getErrorDialog(errorCode, this, RQS_GooglePlayServices).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// An empty default means no stored login, so the else branch simply shows the form.
		SharedPreferences preferences = getSharedPreferences("userdetails", MODE_PRIVATE);
		String email = preferences.getString("email", "");
		isCompany = preferences.getBoolean("isCompany", false);

		mGroupLogin = (LinearLayout) findViewById(R.id.group_login);
		if (email != null && !email.isEmpty()) {
			// The saved user is registered with the controller before the check runs.
			ApplicationController.sharedInstance().loginAs(email, isCompany);

			ValidationChecker validationChecker = new ValidationChecker(true, this, new ValidationChecker.ResponseHandler() {

				@Override
				public void response(GenericResponse response) {
					// On success MainActivity replaces this screen, and finish removes the login
					// screen from the back stack.
					if (response != null && response.isSuccess()) {
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						// The form is shown first, so a missing "friendlyReason" or an unparsable
						// body leaves the form usable with only a logged exception and no message.
						mGroupLogin.setVisibility(View.VISIBLE);
						try {
							JSONObject jsonResponse = new JSONObject(response.getResponse());
							String friendlyReason = jsonResponse.getString("friendlyReason");
							AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
							builder.setMessage(friendlyReason).setPositiveButton(android.R.string.ok, null).create();
							builder.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			validationChecker.execute();
		} else {
			mGroupLogin.setVisibility(View.VISIBLE);
		}

		// Declared final so the login listener can read its checked state.
		final Switch mEulaSwitch = (Switch) findViewById(R.id.switch_eula);
		 mEulaSwitch.setTextOn(getString(R.string.switch_accept));
		 mEulaSwitch.setTextOff(getString(R.string.switch_decline));

		mEmailEditText = (EditText) findViewById(R.id.input_email);
		mPasswordEditText = (EditText) findViewById(R.id.input_password);

		Button mButtonLogin = (Button) findViewById(R.id.button_login);
		final Button mButtonRegister = (Button) findViewById(R.id.button_register);

		mButtonRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				// Whatever is typed, possibly empty, is carried over to RegisterActivity.
				intent.putExtra("email", mEmailEditText.getText().toString());
				intent.putExtra("password", mPasswordEditText.getText().toString());
				startActivity(intent);
			}
		});

		// Built once here; later paths reuse this instance instead of building new dialogs.
		mDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.error)).setPositiveButton(android.R.string.ok, null).create();

		mEmailEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!isValidEmail(mEmailEditText.getText())) {
					return;
				}

				EmailChecker emailChecker = new EmailChecker(LoginActivity.this, mEmailEditText.getText().toString(),
						new EmailChecker.ResponseHandler() {

							@Override
							public void response(GenericResponse response) {
	
								// Success marks a company, which logs in without a password (see
								// the empty password on the company branch). A null response or a
								// failure is treated as an individual.
								if (response != null) {
									// is SUCCESSFUL for Company
									if (response.isSuccess()) {
										mPasswordEditText.setVisibility(View.GONE);
										mButtonRegister.setVisibility(View.GONE);
										isCompany = true;
									} else {
										mPasswordEditText.setVisibility(View.VISIBLE);
										mButtonRegister.setVisibility(View.VISIBLE);
										isCompany = false;
									}
								} else {
									mPasswordEditText.setVisibility(View.VISIBLE);
									mButtonRegister.setVisibility(View.VISIBLE);
									isCompany = false;
								}
							}
						});
				emailChecker.execute();
			}
		});

		mButtonLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The token stays empty when Play services are unavailable; checkPlayServices may
				// then also show its own dialog.
				String token = "";
				if (checkPlayServices()) {
					token = FirebaseInstanceId.getInstance().getToken();
				}



				// Checks run in order, and the first one that fails shows its message and stops
				// the rest. For example, an unchecked EULA switch together with a bad email shows
				// only the licence message.
				if (!mEulaSwitch.isChecked()) {
					mDialog.setTitle(getString(R.string.license_agreement_title));
					mDialog.setMessage(getString(R.string.license_agreement));
					mDialog.show();
				} else if (!Utils.isEmailValid(mEmailEditText.getText().toString())) {
					mDialog.setTitle(getString(R.string.email_not_valid_title));
					mDialog.setMessage(getString(R.string.email_not_valid));
					mDialog.show();
				} else if (!Utils.isConnectionAvailable(LoginActivity.this)) {
					mDialog.setTitle(getString(R.string.network_not_available_title));
					mDialog.setMessage(getString(R.string.network_not_available));
					mDialog.show();
				} else if (isCompany) {
					// The company login sends an empty password and the platform string "ANDROID".
					LoginChecker loginChecker = new LoginChecker(LoginActivity.this, mEmailEditText.getText().toString(), "", token, "ANDROID",
							new LoginChecker.ResponseHandler() {

								@Override
								public void response(GenericResponse response) {

									if (response != null) {
										// is SUCCESSFUL for Company
										if (response.isSuccess()) {
											// Here success only means the request was accepted,
											// not yet validated. The dialog can't be dismissed
											// with back; only its Cancel button closes it, and
											// that button sets isCancelled.
											mProgressDialog = new ProgressDialog(LoginActivity.this, AlertDialog.THEME_HOLO_DARK);
											mProgressDialog.setTitle(R.string.app_name);
											mProgressDialog.setMessage(getString(R.string.awaiting_validation));
											mProgressDialog.setIndeterminate(true);
											mProgressDialog.setCancelable(false);
											mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															isCancelled = true;
															dialog.dismiss();
														}
													});
											mProgressDialog.show();
											// A Cancel from an earlier login whose polling had
											// already stopped must not stop this one.
											isCancelled = false;
											checkLoopAuth();
										} else {
											// The generic not-authorised text is replaced by the
											// app name and the server's friendlyReason when the
											// body has one.
											mDialog.setTitle(getString(R.string.email_address_not_auth_title));
											mDialog.setMessage(getString(R.string.email_address_not_auth));

											// check for a friendly reason
											JSONObject jsonResponse;
											try {
												jsonResponse = new JSONObject(response.getResponse());
												if (jsonResponse.has("friendlyReason")) {
													mDialog.setTitle(R.string.app_name);
													mDialog.setMessage(jsonResponse.optString("friendlyReason"));
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

											mDialog.show();
										}
									} else {
										mDialog.setTitle(getString(R.string.oops));
										mDialog.setMessage(getString(R.string.could_not_get_connection));
										mDialog.show();
									}
								}
							});
					loginChecker.execute();

				} else {

					// The individual branch sends the typed password along with the token.
					LoginChecker loginChecker = new LoginChecker(LoginActivity.this, mEmailEditText.getText().toString(), mPasswordEditText
							.getText().toString(), token, "ANDROID", new LoginChecker.ResponseHandler() {

						@Override
						public void response(GenericResponse response) {

							if (response != null) {
								// is SUCCESSFUL for Individual
								if (response.isSuccess()) {
									// The email and isCompany (false on this branch) go to
									// MainActivity.
									Intent intent = new Intent(LoginActivity.this, MainActivity.class);
									intent.putExtra("email", mEmailEditText.getText().toString());
									intent.putExtra("isCompany", isCompany);
									startActivity(intent);
									finish();
								} else {

									// check for a friendly reason
									JSONObject jsonResponse;
									try {
										// optString yields an empty message when "friendlyReason"
										// is absent; if the body can't be parsed, no dialog
										// appears at all.
										jsonResponse = new JSONObject(response.getResponse());
										mDialog.setTitle(R.string.app_name);
										mDialog.setMessage(jsonResponse.optString("friendlyReason"));
										mDialog.show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								mDialog.setTitle(getString(R.string.oops));
								mDialog.setMessage(getString(R.string.could_not_get_connection));
								mDialog.show();
							}
						}
					});
					loginChecker.execute();

				}
			}
		});


		// One listener serves both the EULA text and the info icon, opening WebActivity with a
		// relative page path and a title.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("url", "zero_risk/mobile/public/appEULA.jsp");
				bundle.putString("title", getString(R.string.eula_title));

				Intent intent = new Intent(LoginActivity.this, WebActivity.class);
				intent.putExtras(bundle);

				if (Utils.isConnectionAvailable(LoginActivity.this)) {
					startActivity(intent);
				} else {
					// Only the message is replaced, so the title is whatever the shared dialog
					// last showed.
					mDialog.setMessage(getString(R.string.network_not_available));
					mDialog.show();
				}
			}
		};

		TextView tv = (TextView) findViewById(R.id.text_eula);
		tv.setOnClickListener(listener);
		ImageView iv = (ImageView) findViewById(R.id.image_info_icon);
		iv.setOnClickListener(listener);

	}

	/**
	 * Polls validation for a company login. Each failed response that isn't BLOCKED starts the
	 * next request straight away, with no delay between them. Polling stops on success, on a
	 * BLOCKED status, or when the response can't be parsed; the waiting dialog closes with it.
	 */
	public void checkLoopAuth() {

		// Each round builds a new checker, and a non-BLOCKED failure calls checkLoopAuth again to
		// start the next round.
		final ValidationChecker validationChecker = new ValidationChecker(false, this, new ValidationChecker.ResponseHandler() {

			@Override
			public void response(GenericResponse response) {

				if (response != null && response.isSuccess()) {
					// On success the progress dialog is cleared and the user is registered with
					// the controller before MainActivity opens.
					isValid = true;
					mProgressDialog.dismiss();
					mProgressDialog = null;
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					intent.putExtra("email", mEmailEditText.getText().toString());
					intent.putExtra("isCompany", isCompany);

					ApplicationController.sharedInstance().loginAs(mEmailEditText.getText().toString(), isCompany);

					startActivity(intent);
					finish();
				} else {
					try {
						JSONObject jsonResponse = new JSONObject(response.getResponse());
						// getString throws if "status" or "friendlyReason" is missing. The catch
						// then ends the loop and says the server could not be reached.
						String status = jsonResponse.getString("status");
						String friendlyReason = jsonResponse.getString("friendlyReason");
						// Only an exact "BLOCKED" status ends polling with the server's reason;
						// any other status starts another round.
						if ("BLOCKED".equals(status)) {
							mProgressDialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
							builder.setMessage(friendlyReason).setPositiveButton(android.R.string.ok, null).create();
							builder.show();
						} else {
							checkLoopAuth();
						}
					} catch (Exception e) {
						e.printStackTrace();
						mProgressDialog.dismiss();
						mDialog.setTitle(getString(R.string.oops));
						mDialog.setMessage(getString(R.string.could_not_get_connection));
						mDialog.show();
					}
				}

			}

		});

		// A Cancel press is applied to the checker that was about to start, and the flag is
		// cleared so it affects only this round.
		if (isCancelled) {
			validationChecker.cancel(true);
			isCancelled = false;
		}
		// After validation has succeeded, no further checker is executed.
		if (!isValid) {
			validationChecker.execute();
		}
	}

	// MARK: Events
	@Override
	protected void onResume() {
		super.onResume();

		// The "sosLat" and "sosLng" extras are read from the launching intent each time the screen
		// resumes, and isMap is true whenever any extra is present.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			boolean isMap = !extras.isEmpty();
			String sosLat = extras.getString("sosLat");
			String sosLng = extras.getString("sosLng");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// MARK: Functions
	public final static boolean isValidEmail(CharSequence target) {
		// A null input returns false rather than reaching the matcher.
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * Returns true only when Play services report SUCCESS. Otherwise it shows the resolution
	 * dialog for a user-resolvable error, or replaces mDialog with a notice and starts a new
	 * LoginActivity, and returns false in both cases.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
		int resultCode = instance.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (instance.isUserResolvableError(resultCode)) {
				instance.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				mDialog = new AlertDialog.Builder(this).setTitle("Google Services").setMessage("This app requires Google Play Services to run.")
						.show();
				startActivity(new Intent(this, LoginActivity.class));
			}
			return false;
		}
		return true;
	}

	/**
	 * Request code for the Play services error dialog shown in onCreate.
	 */
	private int RQS_GooglePlayServices = 0;

}
