/*
 * Runs a three-step sign-up wizard in which each step is a separate instance of this same
 * activity, chosen by the step number in the launching intent's extras. Step one stores name and
 * surname, and step two username and password, in the SessionBean singleton, and each then starts
 * the next step with startActivityForResult. The last step stores the mail and runs
 * RegisterAccount, which calls LeonardoPublicClient.registerAccount off the main thread. The
 * outcome travels back as a result code: each earlier instance's onActivityResult sets
 * WIZARD_ESITO_FINISH_OK or WIZARD_ESITO_FINISH_KO again and finishes, so the whole chain of steps
 * closes.
 */
package it.reply.leonardo.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.reply.leonardo.mobile.client.LeonardoPublicClient;
import it.reply.leonardo.mobile.dialog.PrivacyTermsDialog;
import it.reply.leonardo.mobile.session.SessionBean;
import it.reply.leonardo.mobile.utils.Constants;

/**
 * Activity for sign up the user during the login. In this activity the user have to inserts name, 
 * surname, username, password, mail (to register) and accepts the terms and condition, and privacy
 * policy
 * */
public class RegisterAccountActivity extends Activity {
	/**
	 * Set to this in onCreate; the progress dialog and the PrivacyTermsDialog use it as their
	 * context.
	 */
	private Context context;
	private EditText nameEdit = null;
	private EditText cognomeEdit = null;
	private EditText username = null;
	private EditText password = null;
	private EditText mail = null;
	private TextView title = null;
	private TextView acceptCondition = null;
	private Button previousBtn = null;
	private Button nextBtn = null;
	/**
	 * Shown when the final step starts registration; RegisterAccount dismisses it on both its
	 * success and its exception path.
	 */
	private ProgressDialog progress;
	private CheckBox checkPass = null;
	private CheckBox checkAccept = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		context = this;
		Intent intent = getIntent();
		
		// getExtras() must not be null, so every launch of this activity has to carry
		// REGISTRATION_STEP; a value that matches none of the three cases sets no layout at all.
		int step = intent.getExtras().getInt(Constants.REGISTRATION_STEP);
		
		switch (step) {
			case Constants.WIZARD_REG_FIRST:
				createFirstStep();
				break;
			case Constants.WIZARD_REG_SECOND:
				createSecondStep();
				break;
			case Constants.WIZARD_REG_FINISH:
				createFinishStep();
		}
	}

	private void createFirstStep() {

		setContentView(R.layout.register_account_first);

		buttonWizard(true, false);

		title = (TextView) findViewById(R.id.titleScheda);
		title.setText(R.string.registerStepOneTV);

		nameEdit = (EditText) findViewById(R.id.regEditNome);
		cognomeEdit = (EditText) findViewById(R.id.regEditCognome);

		// Each field gets a watcher that names the other as its partner, so editing either one
		// re-checks both. Example: name "Anna" with an empty surname keeps Next disabled, and
		// typing one letter into the surname enables it.
		enableDisableBtn(nameEdit, cognomeEdit, nextBtn);
		enableDisableBtn(cognomeEdit, nameEdit, nextBtn);

		// On step one the back button leaves the wizard by finishing without setting a result.
		previousBtn.setText(R.string.loginReturn);
		
		// Se clicco su "Indietro", tornando alla schermata di accesso
		previousBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
			}

		});

		// Al click su "Avanti" si passa allo step successivo
		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Values are read at click time and kept in the SessionBean singleton, which is
				// how the steps share wizard data; only the step number travels in the intent.
				SessionBean.getInstance().setNome(nameEdit.getText().toString());
				SessionBean.getInstance().setCognome(cognomeEdit.getText().toString());
				
				Bundle sendBundle = new Bundle();
				sendBundle.putInt(Constants.REGISTRATION_STEP, Constants.WIZARD_REG_SECOND);
				Intent intent = new Intent(RegisterAccountActivity.this, RegisterAccountActivity.class);
				intent.putExtras(sendBundle);
				// The request code is the step number, but onActivityResult looks only at the
				// result code.
				startActivityForResult(intent, Constants.WIZARD_REG_SECOND);
			}
		});

	}

	// Secondo step della creazione account
	private void createSecondStep() {

		setContentView(R.layout.register_account_second);

		buttonWizard(true, false);

		title = (TextView) findViewById(R.id.titleScheda);
		title.setText(R.string.registerStepTwoTV);

		username = (EditText) findViewById(R.id.regEditUsername);
		password = (EditText) findViewById(R.id.regEditPassword);
		checkPass = (CheckBox) findViewById(R.id.checkViewPassword);

		enableDisableBtn(username, password, nextBtn);
		enableDisableBtn(password, username, nextBtn);

		checkPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Toggling swaps the input type between visible and masked password text.
				if (isChecked){
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else {
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		

		// Al click su "Avanti" si passa allo step successivo
		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				SessionBean.getInstance().setUsername(username.getText().toString());
				SessionBean.getInstance().setPassword(password.getText().toString());
				Bundle sendBundle = new Bundle();
				sendBundle.putInt(Constants.REGISTRATION_STEP, Constants.WIZARD_REG_FINISH);
				Intent intent = new Intent(RegisterAccountActivity.this, RegisterAccountActivity.class);
				intent.putExtras(sendBundle);
				startActivityForResult(intent, Constants.WIZARD_REG_FINISH);
			}
		});
		// Back on step two finishes only this instance and returns to step one, whose fields still
		// hold what was typed.
		previousBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
			}

		});

	}

	private void createFinishStep() {

		setContentView(R.layout.register_account_final);

		buttonWizard(true, true);

		title = (TextView) findViewById(R.id.titleScheda);
		acceptCondition = (TextView) findViewById(R.id.textTermAndCondition);
		checkAccept = (CheckBox) findViewById(R.id.checkPrivacy);
		// The consent box starts disabled and is enabled only after the terms text has been tapped
		// and its dialog shown.
		checkAccept.setEnabled(false);

		title.setText(R.string.registerStepFinalTV);

		mail = (EditText) findViewById(R.id.regEditMail);
		// Pre-filled from SessionBean before the watcher is attached, so this setText does not
		// itself re-evaluate Next, which is disabled further down.
		mail.setText(SessionBean.getInstance().getMail());
		
		mail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {

				// Next needs both a non-empty mail and a ticked consent box; clearing the mail
				// disables it again even if consent was given.
				if ((mail != null) && (mail.getText().length() > 0) && checkAccept.isChecked()) {

					nextBtn.setEnabled(true);
					nextBtn.setTextColor(getResources().getColor(R.color.white));
				}else {
					nextBtn.setEnabled(false);
					nextBtn.setTextColor(getResources().getColor(R.color.gray));
				}
			}
		}
		);

		nextBtn.setText(R.string.endRegistration);
		
		nextBtn.setEnabled(false);
		nextBtn.setTextColor(getResources().getColor(R.color.gray));

		checkAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked){
					// Ticking consent while the mail is empty changes nothing, so Next stays
					// disabled until the mail watcher sees text.
					if((mail != null) && (mail.getText().length() > 0)){
						nextBtn.setEnabled(true);
						nextBtn.setTextColor(getResources().getColor(R.color.white));
					}
				}else {
					nextBtn.setEnabled(false);
					nextBtn.setTextColor(getResources().getColor(R.color.gray));
				}		
			}
		});
		
		// Se si clicca su terms & policy si apre il dialog che imposta il checkbox
		acceptCondition.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog cannot be closed by tapping outside it. On dismissal its isChecked
				// field sets the consent box, so closing it without accepting also unticks a box
				// that was ticked before.
				final PrivacyTermsDialog priv = new PrivacyTermsDialog(context, true, true, RegisterAccountActivity.this.getString(R.string.terminiTitle), false);
				priv.setCanceledOnTouchOutside(false);
				priv.show();
				
				priv.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
					@Override
					public void onDismiss(DialogInterface dialog) {
						
						PrivacyTermsDialog dialogPrivacy = (PrivacyTermsDialog) dialog;	
						
						if (dialogPrivacy.isChecked){
							checkAccept.setChecked(true);
						}else {
							checkAccept.setChecked(false);
						}
					}
				});
				
				checkAccept.setEnabled(true);

			}
		});
		

		previousBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
			}

		});

		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The mail is stored before the task starts; the indeterminate progress dialog
				// stays up until RegisterAccount dismisses it.
				SessionBean.getInstance().setMail(mail.getText().toString());
				progress = ProgressDialog.show(context, "", RegisterAccountActivity.this.getString(R.string.caricamentoInCorso), true);
				RegisterAccount reg = new RegisterAccount(RegisterAccountActivity.this);
				reg.execute();
			}
		});
	}

	/**
	 * Looks up Prev and Next in the current layout, so it must run after setContentView. It sets
	 * their enabled state and colours Next white when enabled and gray otherwise; Prev is never
	 * recoloured.
	 */
	private void buttonWizard(boolean enableFirst, boolean enableSec) {

		int colorWhite = getResources().getColor(R.color.white);
		int colorGray = getResources().getColor(R.color.gray);

		previousBtn = (Button) findViewById(R.id.buttonPrev);
		previousBtn.setEnabled(enableFirst);

		nextBtn = (Button) findViewById(R.id.buttonNext);
		nextBtn.setEnabled(enableSec);
		
		if (enableSec){
			nextBtn.setTextColor(colorWhite);
		}
		else {
			nextBtn.setTextColor(colorGray);
		}
		
	}

	/**
	 * Attaches a watcher to firstControl that enables btnToEnable with white text only when both
	 * fields hold text, and disables it in gray otherwise. A null secondControl makes firstControl
	 * alone enough. Callers register it once per field with the pair swapped.
	 */
	private void enableDisableBtn(final EditText firstControl, final EditText secondControl, final Button btnToEnable) {

		firstControl.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {

				 if (secondControl == null && firstControl.getText().length() > 0){
						btnToEnable.setEnabled(true);
						btnToEnable.setTextColor(getResources().getColor(R.color.gray));
				 } else if (secondControl != null && secondControl.getText().length() > 0 && firstControl.getText().length() > 0){
						btnToEnable.setEnabled(true);
						btnToEnable.setTextColor(getResources().getColor(R.color.white));
				}else {
					btnToEnable.setEnabled(false);
					btnToEnable.setTextColor(getResources().getColor(R.color.gray));
				}
			}

		});

	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = false;

		// Back is neither handled nor passed to the superclass, and the method returns false;
		// every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		}
		else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}


	/**
	 * Runs the registration call on a background thread and reports the outcome through the
	 * activity's result code and through onPostExecute; esito stays false if the call throws.
	 */
	class RegisterAccount extends AsyncTask<Object, Object, Object> {

		private Activity activity;
		
		boolean esito = false;
		
		public RegisterAccount(Activity activity){
			this.activity = activity;
		}

		@Override
		protected Object doInBackground(Object... params) {
			
			// On an exception the catch returns false before any setResult, so onPostExecute
			// treats it like a rejected registration and shows the error dialog.
			try {
				esito = LeonardoPublicClient.getInstance(activity).registerAccount();
			} catch (Exception e) {
				e.printStackTrace();
				progress.dismiss();
				return esito;
			}
			
			// Success sets WIZARD_ESITO_FINISH_OK so that the previous step forwards it; failure
			// sets result code 3.
			if (esito){
					RegisterAccountActivity.this.setResult(Constants.WIZARD_ESITO_FINISH_OK);
			}else
					RegisterAccountActivity.this.setResult(3);

			progress.dismiss();
			
			return esito;
		}
		
		@Override
		protected void onPostExecute(Object result) {

			// result is the autoboxed esito and is never null. On success the activity finishes
			// with the result set above; on failure it stays on the final step behind the error
			// dialog, so the user can try again.
			if ((Boolean)result){
				RegisterAccountActivity.this.finish();
				cancel(true);
			}
			else {
				openDialog();
				cancel(true);
			}
		}
	}

	/**
	 * Builds the failure alert with a centred message view. OK only closes the alert and leaves
	 * the final step open for another attempt; Cancel sets WIZARD_ESITO_FINISH_KO and finishes,
	 * and each earlier step then forwards that code in turn.
	 */
	public void openDialog(){
		AlertDialog alertDialog =  new AlertDialog.Builder(this).create();

		alertDialog.setTitle(getString(R.string.alertLeonardo));
		TextView myMsg = new TextView(this);				 		
		myMsg.setText(getString(R.string.errorRegister));
		LinearLayout.LayoutParams lastTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
 		lastTxtParams.setMargins(0,+20,0,+20);
 		myMsg.setTextColor(getResources().getColor(R.color.white));
 		myMsg.setTextSize(20);
 		myMsg.setLayoutParams(lastTxtParams);
 		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		alertDialog.setView(myMsg);

		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				RegisterAccountActivity.this.setResult(Constants.WIZARD_ESITO_FINISH_KO);
				RegisterAccountActivity.this.finish();
				
				
			}
		});



		alertDialog.show();
	}
		
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The result code comes from the next step. 1 and 2 only finish this instance; FINISH_OK
		// and FINISH_KO are set again before finishing so they reach the step before; 100 rebuilds
		// the current step.
		switch (resultCode) {

			case 1: // Uscita da tutti i layout
				this.finish();
				break;
	
			case 2: // Uscita da questo layout
				this.finish();
				break;
	
			case Constants.WIZARD_ESITO_FINISH_OK: // Uscita da tutti i layout
				this.setResult(Constants.WIZARD_ESITO_FINISH_OK);
				finish();
				break;
	
			case Constants.WIZARD_ESITO_FINISH_KO:
				setResult(Constants.WIZARD_ESITO_FINISH_KO);
				finish();
				break;
	
			case 100: {
				ricaricaIntent();
			}
		}
	}

	
	/**
	 * Calls onCreate again with no saved state. It re-reads the step from the intent this activity
	 * still holds and sets that step's layout again, with new views and listeners.
	 */
	public void ricaricaIntent() {
		onCreate(null);
	}
}
