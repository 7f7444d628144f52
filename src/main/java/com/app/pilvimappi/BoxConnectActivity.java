/*
 * Lets the user connect or disconnect a Box account from one screen. onCreate builds a BoxSession
 * bound to this activity, registers the activity as its auth listener, wires the views and sets
 * the description and button text from whether the session has a user. A click first checks
 * connectivity and shows an error dialog when offline. Otherwise it logs out or authenticates, and
 * on completion sets the activity result and posts a label refresh with runOnUiThread. When the
 * launch intent asks for it, a successful sign-in also finishes the activity.
 */
package com.app.pilvimappi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.app.pilvimappi.dialogs.ErrorDialog;
import com.app.pilvimappi.ui.views.PMToolbar;
import com.app.pilvimappi.utils.Methods;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxResponse;

public class BoxConnectActivity extends AppCompatActivity implements View.OnClickListener, BoxAuthentication.AuthListener
{
	private final static String EXTRA_CLOSE_ON_AUTH = "extra.close_on_auth";

	private PMToolbar toolbar;
	private TextView description;
	private Button btnConnect;

	private BoxSession boxSession = null;

	/**
	 * Builds the launch intent; closeOnAuth is read back in the authenticate completion listener
	 * to decide whether to finish after a successful sign-in.
	 */
	public static Intent getIntent(@NonNull Context c, boolean closeOnAuth)
	{
		Intent i = new Intent(c, BoxConnectActivity.class);
		i.putExtra(EXTRA_CLOSE_ON_AUTH, closeOnAuth);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box_connect);
		// The session must exist before initData runs, because initData reads its auth info;
		// registering the listener routes authentication failures to onAuthFailure.
		boxSession = new BoxSession(this);
		boxSession.setSessionAuthListener(this);
		initView();
		initToolbar();
		initList();
		initData();
	}

	private void initView()
	{
		toolbar = findViewById(R.id.box_toolbar);
		description = findViewById(R.id.box_description);
		btnConnect = findViewById(R.id.box_connect);
	}

	private void initToolbar()
	{
		toolbar.setCloseAsBackButton(true);
		toolbar.setBackListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				onBackPressed();
			}
		});
		toolbar.setToolbarTitle(R.string.app_name);
	}

	private void initList()
	{
		btnConnect.setOnClickListener(this);
	}

	private void initData()
	{
		// A non-null user means the session already holds a signed-in account, so the same button
		// offers logout; otherwise it offers connect. This runs again after each logout or sign-in
		// to flip the labels.
		if(boxSession.getAuthInfo().getUser() != null)
		{
			description.setText(R.string.box_logout_description);
			btnConnect.setText(R.string.box_logout);
		}
		else
		{
			description.setText(R.string.box_connect_description);
			btnConnect.setText(R.string.box_connect);
		}
	}

	@Override
	public void onClick(View view)
	{
		// When offline, the click only shows a dismissible error dialog and makes no session call.
		if (!Methods.isConnected()) {
			String errMsg = getResources().getString(R.string.err_msg_no_internet);
			String btnOkay = getResources().getString(R.string.btn_okay);
			new ErrorDialog(BoxConnectActivity.this, errMsg, btnOkay, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		}
		else {
			if (boxSession.getAuthInfo().getUser() != null) {
				boxSession.logout().addOnCompletedListener(new BoxFutureTask.OnCompletedListener<BoxSession>() {
					@Override
					public void onCompleted(BoxResponse<BoxSession> response) {
						// Logout reports RESULT_CANCELED to the caller whatever the response
						// holds.
						BoxConnectActivity.this.setResult(RESULT_CANCELED);
						BoxConnectActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initData();

							}
						});

					}
				});
			} else {
				boxSession.authenticate().addOnCompletedListener(new BoxFutureTask.OnCompletedListener<BoxSession>() {
					@Override
					public void onCompleted(BoxResponse<BoxSession> response) {
						// Only a result that carries a user counts as success; otherwise this
						// listener sets no result and refreshes nothing.
						if (response.getResult().getAuthInfo().getUser() != null) {
							BoxConnectActivity.this.setResult(RESULT_OK);
							BoxConnectActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									initData();
									// The extra defaults to false, so the activity stays open
									// unless the caller asked for it to close.
									if (getIntent().getBooleanExtra(EXTRA_CLOSE_ON_AUTH, false))
										BoxConnectActivity.this.finish();
								}
							});

						}
					}
				});
			}
		}
	}

	@Override public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info)
	{
	}

	@Override public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex)
	{
		// An authentication failure marks the result cancelled, so a caller waiting on this
		// activity does not read it as success.
		setResult(RESULT_CANCELED);
	}

	@Override public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info)
	{
	}

	@Override public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ex)
	{
	}
}
