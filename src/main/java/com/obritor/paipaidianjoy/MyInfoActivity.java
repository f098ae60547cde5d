/*
 * Shows the signed-in user's profile from the static UserInfo fields and lets the nickname, QQ and
 * phone fields be edited and submitted. The modify button's tag holds the mode as a Long: 1 for
 * display and 0 for editing. toggleEditMode reads that tag to decide whether a tap opens editing
 * or commits. A commit sends the three field texts through a LoginTask, whose listener callbacks
 * clear the task and, on success, return the screen to display mode. Pausing drops editing, and
 * resuming copies UserInfo back into any field whose text differs.
 */
package com.obritor.paipaidianjoy;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obritor.paipaidianjoy.user.DeviceInfo;
import com.obritor.paipaidianjoy.user.DoneListener;
import com.obritor.paipaidianjoy.user.FinishListener;
import com.obritor.paipaidianjoy.user.LoginTask;
import com.obritor.paipaidianjoy.user.UserInfo;

public class MyInfoActivity extends LuckyActivityBase implements View.OnClickListener,
		DoneListener, FinishListener {

	private EditText userIdEdit = null;
	private EditText paibiEdit = null;
	private EditText nicknameEdit = null;
	private EditText phoneEdit = null;
	private EditText qqEdit = null;

	private Button modifyButton;
	private Button chanceHisButton;


	private LoginTask modifyTask = null;

	private InputMethodManager inputMethodManager;
	/**
	 * Applies a mode to the three editable fields and the modify button. Mode 1 clears their edit
	 * backgrounds, tags the button 1 and labels it btn_modify. Mode 0 restores the platform
	 * edit_text background, focuses the nickname and tags the button 0 with the btn_commit label.
	 * Any other value changes nothing. The tag written here is the only state toggleEditMode
	 * reads.
	 */
	private void setEditMode(int mode) {
		switch (mode) {
		case 1:
		{
			nicknameEdit.setBackgroundDrawable(null);
			qqEdit.setBackgroundDrawable(null);
			phoneEdit.setBackgroundDrawable(null);

			modifyButton.setTag(Long.valueOf(1));

			String message = DeviceInfo.getAppResources(this).getString(
					R.string.btn_modify);

			modifyButton.setText(message);
		}
			break;
		case 0:
		{
			nicknameEdit.setBackgroundResource(android.R.drawable.edit_text);
			qqEdit.setBackgroundResource(android.R.drawable.edit_text);
			phoneEdit.setBackgroundResource(android.R.drawable.edit_text);

			nicknameEdit.requestFocus();

			modifyButton.setTag(Long.valueOf(0));
			String message = DeviceInfo.getAppResources(this).getString(
					R.string.btn_commit);
			modifyButton.setText(message);
		}
			break;
		default:
			break;
		}
	}

	// Returns true when the fields are in edit mode and should be committed
	private boolean toggleEditMode(boolean write, int initialMode) {
		if (initialMode == 1) {
			refreshFields();
			setEditMode(1);
			return false;
		}

		if (modifyButton.getTag() != null
				&& (Long) modifyButton.getTag() != 1) {
			if (write) {
				return true;
			}

			refreshFields();
			setEditMode(1);
			return false;
		}

		unlockEditText(nicknameEdit);
		unlockEditText(qqEdit);
		unlockEditText(phoneEdit);
		setEditMode(0);
		return false;
	}
	private void refreshFields() {
		lockEditText(nicknameEdit);
		lockEditText(qqEdit);
		lockEditText(phoneEdit);
	}
	@Override
	public final void onFailed() {
		modifyTask = null;
		return;
	}

	@Override
	public final void onComplete() {
		modifyTask = null;
		// The tag is still 0 here, so this call with write false locks the fields and returns to
		// display mode.
		toggleEditMode(false, 0);
		String message = DeviceInfo.getAppResources(this).getString(
				R.string.toast_modifyok);

		Toast toast = Toast.makeText(this, message,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return;
	}

	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
		case R.id.info_btn_back:
			MainTabActivity.showTryLucky();
			break;
		case R.id.myinfo_pay:
			Intent intent = new Intent(this, payMoney.class);
			startActivity(intent);
			break;
		case R.id.btn_chanceHis:
			Intent chanceHisIntent = new Intent(this, PersonalPaiHis.class);
			startActivity(chanceHisIntent);
			break;
		case R.id.myinfo_modify:
		{
			// From display this call only opens editing and returns false. A request is built only
			// when the fields were already being edited.
			boolean commitMode = toggleEditMode(true, 0);
			if (commitMode) {
				// done and commit
				inputMethodManager.hideSoftInputFromWindow(
						phoneEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The field texts are read at the moment of the commit tap, so typing after this
				// point does not reach the request.
				modifyTask = new LoginTask(this, UserInfo.userId,
						"modify", nicknameEdit.getText().toString(), phoneEdit
								.getText().toString(), qqEdit.getText()
								.toString(),
								"",
								UserInfo.curChance,
						true, false);

				// This activity receives the task's outcome through both listener interfaces.
				// modifyTask is cleared in both onComplete and onFailed.
				modifyTask.setCallback(this);
				modifyTask.setFinishListener(this);
				modifyTask.submitUserInfo();

			}

		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_myinfo);


		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		Button back = (Button) findViewById(R.id.info_btn_back);
		back.setOnClickListener(this);

		// The user id is set once and locked here; neither setEditMode nor toggleEditMode touches
		// this field.
		userIdEdit = ((EditText) findViewById(R.id.myinfo_userid_content));
		userIdEdit.setText(UserInfo.userId);
		lockEditText(userIdEdit);

		// paibiEdit gets its text only in onResume, which runs after onCreate.
		paibiEdit = ((EditText) findViewById(R.id.myinfo_paibi_content));

		chanceHisButton = (Button) findViewById(R.id.btn_chanceHis);
		chanceHisButton.setOnClickListener(this);

		phoneEdit = ((EditText) findViewById(R.id.myinfo_phone_content_edit));
		qqEdit = ((EditText) findViewById(R.id.myinfo_qq_content_edit));
		nicknameEdit = ((EditText) findViewById(R.id.myinfo_nickname_content_edit));
		modifyButton = (Button) findViewById(R.id.myinfo_modify);
		modifyButton.setOnClickListener(this);

		phoneEdit.setText(UserInfo.phoneNum);


		qqEdit.setText(UserInfo.qq);

		nicknameEdit.setText(UserInfo.nickname);

		final Intent intent = getIntent();
		// The extra defaults to false, so setQuitPromptDisabled receives true only when the
		// launching intent sets it to true.
		final boolean fromExternal = intent.getBooleanExtra(
				"com.obritor.paipai.extra_isfromExternal", false);
		backInterceptor = new QuitPromptHelper();
		backInterceptor.setQuitPromptDisabled(fromExternal);

		Button payButton = (Button) findViewById(R.id.myinfo_pay);
		payButton.setOnClickListener(this);

		// Must follow the findViewById calls, since it uses modifyButton and the three fields. It
		// applies display styling and sets the first tag to 1.
		toggleEditMode(false, 1);

	}

	@Override
	public void onPause() {
		super.onPause();

		// Leaving while editing drops edit mode without submitting. Example: a nickname typed but
		// not committed differs from UserInfo.nickname, so onResume writes the stored one back.
		if (modifyButton.getTag() != null
				&& (Long) modifyButton.getTag() != 1) {
			toggleEditMode(false, 1);
		}

		inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onResume() {
		super.onResume();

		// get Modification infomation
		if (!UserInfo.qq.equals(qqEdit.getText().toString())) {
			unlockEditText(qqEdit);
			qqEdit.setText(UserInfo.qq);
			lockEditText(qqEdit);
		}

		// The chance balance is always refreshed, because other screens such as MyRaceRecords_A
		// update UserInfo.curChance.
		unlockEditText(paibiEdit);
		paibiEdit.setText(String.valueOf(UserInfo.curChance));
		lockEditText(paibiEdit);

		if (!UserInfo.phoneNum.equals(
				phoneEdit.getText().toString())) {
			unlockEditText(phoneEdit);
			phoneEdit.setText(UserInfo.phoneNum);
			lockEditText(phoneEdit);
		}

		if (!UserInfo.nickname.equals(
				nicknameEdit.getText().toString())) {
			unlockEditText(nicknameEdit);
			nicknameEdit.setText(UserInfo.nickname);
			lockEditText(nicknameEdit);
		}

	}
}
