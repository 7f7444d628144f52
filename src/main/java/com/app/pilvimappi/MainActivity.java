/*
 * Runs the main camera screen: it opens the device camera into a SurfaceView preview, takes a JPEG
 * when the capture button is tapped, saves it on a background task and passes the saved path to
 * the details screen. The static camera and the safe flag tie the steps together. Each open goes
 * through getCameraInstance, which first releases any earlier camera. Capture, autofocus and back
 * only act while safe is set. Camera and storage permission prompts interrupt the flow, and
 * onRequestPermissionsResult resumes it. A side drawer shows the user's first name and Box
 * connection state, and a loaded interstitial ad is shown when the details screen returns OK.
 */
package com.app.pilvimappi;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.app.pilvimappi.async.SaveImageAsync;
import com.app.pilvimappi.dialogs.ErrorDialog;
import com.app.pilvimappi.repo.AuthRepo;
import com.app.pilvimappi.repo.UserRepo;
import com.app.pilvimappi.ui.details.DetailsActivity;
import com.app.pilvimappi.ui.dialogs.PinChangeDialog;
import com.app.pilvimappi.ui.history.HistoryActivity;
import com.app.pilvimappi.ui.settings.SettingsActivity;
import com.app.pilvimappi.ui.splash.SplashActivity;
import com.app.pilvimappi.ui.views.PMButton;
import com.app.pilvimappi.ui.views.PMToolbar;
import com.app.pilvimappi.ui.views.SettingItem;
import com.app.pilvimappi.utils.Methods;
import com.box.androidsdk.content.models.BoxSession;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, View.OnTouchListener, PinChangeDialog.PinChangeDialogListener {

	/**
	 * Request codes for runtime permissions, matched in onRequestPermissionsResult; the
	 * activity-result codes (1011, 1014) are matched separately in onActivityResult.
	 */
	private static final int REQUEST_WRITE_STORAGE = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_BOX_CONNECT_ACTIVITY = 1011;

	private FrameLayout frlCamera;
	/**
	 * Static, so it is shared by every instance of this activity; getCameraInstance, the preview
	 * callbacks and the release helpers all read and replace it.
	 */
	private static Camera camera;
	private PMButton btnCapture;
	private ImageButton iBtnFlash;
	/**
	 * True only while a preview is running and no capture is in flight. It gates takePicture, autofocus
	 * and onBackPressed, so it is cleared before any camera reopen or capture and set again once the
	 * preview restarts.
	 */
	private boolean safe = false;
	private ImageView imgFocus;
	/**
	 * JPEG bytes from the last capture, kept so that a storage permission grant can resume saving
	 * them in proceedWithImage.
	 */
	private byte[] imageBytes = null;

	private TextView headerName;
	private TextView headerBoxConnected;

	private DrawerLayout drawerLayout;
	private SettingItem goProSettingItem;

	/**
	 * Opens the store page through the market scheme, and falls back to the web page when no
	 * installed app handles that scheme.
	 */
	private View.OnClickListener goProListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=app.instareceipt.pro")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=app.instareceipt.pro")));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// initView must run first, because initList and initData use the views it looks up.
		initView();
		initList();
		initData();
		initAds();

		goProSettingItem.setVisibility(View.VISIBLE);

		// When AuthRepo.retrieveSafe() returns false, the PIN dialog opens over the camera screen,
		// and this activity receives its callbacks as the listener.
		if (!new AuthRepo().retrieveSafe()) {
			showPinChangeDialog();
		}
	}

    private InterstitialAd mInterstitialAd;

    private void initAds() {
        mInterstitialAd = new InterstitialAd(MainActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_mob_interstitial_on_receipt_upload));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });

        loadAd();
    }

    private void loadAd() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

	private void initView() {
		drawerLayout = findViewById(R.id.main_drawer_layout);
		NavigationView navView = findViewById(R.id.main_nav_view);

		btnCapture = findViewById(R.id.btnCapture);
		iBtnFlash = findViewById(R.id.ibtnFlash);
		imgFocus = findViewById(R.id.imgFocus);
		frlCamera = findViewById(R.id.frlCamera);
		TextView versionText = findViewById(R.id.main_app_version);
		headerName = navView.getHeaderView(0).findViewById(R.id.nav_header_name);
		headerBoxConnected = navView.getHeaderView(0).findViewById(R.id.nav_header_box_connected);

		goProSettingItem = findViewById(R.id.main_go_pro);
		goProSettingItem.setOnButtonClickListener(goProListener);
		goProSettingItem.setOnClickListener(goProListener);

		navView.setNavigationItemSelectedListener(
				new NavigationView.OnNavigationItemSelectedListener() {

					@Override
					public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

						// After a menu action the drawer is open, so toggleDrawer closes it.
						// Returning false leaves the item unmarked as selected.
						switch (menuItem.getItemId()) {
							case R.id.menu_box:
								openBoxConnectActivity();
								toggleDrawer();
								break;
							case R.id.menu_history:
								openHistoryActivity();
								toggleDrawer();
								break;
						}


						return false;
					}
				});

		versionText.setText(getString(R.string.main_app_version, "5.1.0"));

		PMToolbar toolbar = findViewById(R.id.main_toolbar);
		toolbar.setBurgerButtonVisibility(true);
		toolbar.setBurgerListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDrawer();
			}
		});
		toolbar.setBackButtonVisibility(false);
		toolbar.setShadowVisibility(false);
		toolbar.setToolbarTitle(R.string.app_name);
		toolbar.makeToolbarTitleCursive();
	}

	private void toggleDrawer() {
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			drawerLayout.openDrawer(Gravity.START);
		}
	}

	private void initList() {
		View settings = findViewById(R.id.main_settings);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsActivity.Companion.openActivity(MainActivity.this);
			}
		});

		btnCapture.setOnClickListener(this);
		frlCamera.setOnTouchListener(this);
		iBtnFlash.setOnClickListener(this);
		// The tag holds the icon id of the current flash state, and onClick compares against it to
		// pick the next state.
		iBtnFlash.setTag(R.mipmap.ic_flash_off);
	}

	/**
	 * This can run more than once. The busy-camera and permission-denied dialogs call it again,
	 * which repeats the camera check, the header update and the Box connect prompt.
	 */
	private void initData() {
		if (Methods.checkCameraHardware(this)) {
			if (Methods.hasCameraPermission()) {
				proceedWithCamera();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
			}
		} else {
			String message = getResources().getString(R.string.err_msg_no_camera);
			String action = getResources().getString(R.string.btn_okay);
			ErrorDialog noCameraDialog = new ErrorDialog(this, message, action,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							stopCameraAndExit();
						}
					});
			noCameraDialog.create().show();
		}

		String name = new UserRepo().retrieveUser().getName();
		// Only the text before the first space is kept: "first second" becomes "first". A name
		// that starts with a space gives an empty string.
		String firstName = name.contains(" ") ? name.split(" ")[0] : name;
		headerName.setText(firstName);

		checkBoxStatus();

		// With no Box user in the session, the connect screen opens at once, and its result
		// refreshes the header label.
		if (new BoxSession(this).getAuthInfo().getUser() == null) {
			openBoxConnectActivity();
		}
	}

	private void openBoxConnectActivity() {
		startActivityForResult(BoxConnectActivity.getIntent(this, true), REQUEST_BOX_CONNECT_ACTIVITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The header is refreshed after the Box screen whatever result code comes back. After an
		// OK from the details screen, a loaded ad is shown; otherwise loading is started for next
		// time.
		if (requestCode == REQUEST_BOX_CONNECT_ACTIVITY) {
			checkBoxStatus();
		} else if (requestCode == REQUEST_DETAILS_ACTIVITY && resultCode == Activity.RESULT_OK) {
		    if (mInterstitialAd != null) {
		        if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
		            loadAd();
                }
            }
        }
	}

	private void openHistoryActivity() {
		HistoryActivity.Companion.openActivity(this);
	}

	private void checkBoxStatus() {
		// Returns early when the header view was not found in the navigation header.
		if (headerBoxConnected == null) return;

		if (new BoxSession(this).getAuthInfo().getUser() != null) {
			headerBoxConnected.setText(R.string.main_box_connected);
		} else {
			headerBoxConnected.setText(R.string.main_box_not_connected);
		}
	}

	private void proceedWithCamera() {
		// Only adds the preview view. The preview itself starts in CameraPreview.surfaceCreated
		// once the surface exists. If no camera can be opened, the dialog retries through
		// initData.
		camera = getCameraInstance();
		if (camera != null) {
			CameraPreview mPreview = new CameraPreview(this, camera);
			frlCamera.addView(mPreview);
		} else {
			String message = getResources().getString(R.string.err_msg_busy_camera);
			String action = getResources().getString(R.string.btn_okay);
			ErrorDialog busyCameraDialog = new ErrorDialog(this, message, action,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							initData();
							dialog.dismiss();
						}
					});
			busyCameraDialog.create().show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtnFlash) {
			// Cycles off → auto → on → off. Each step happens only when the camera lists that
			// mode. For example, if the tag is ic_flash_off and FLASH_MODE_AUTO is unsupported,
			// the tap changes nothing.
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				Camera.Parameters p = camera.getParameters();
				List<String> cameraParams = p.getSupportedFlashModes();
				if ((int) iBtnFlash.getTag() == R.mipmap.ic_flash_off && cameraParams.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					camera.setParameters(p);
					iBtnFlash.setImageResource(R.mipmap.ic_flash_auto);
					iBtnFlash.setTag(R.mipmap.ic_flash_auto);
				} else if ((int) iBtnFlash.getTag() == R.mipmap.ic_flash_auto && cameraParams.contains(Camera.Parameters.FLASH_MODE_ON)) {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					camera.setParameters(p);
					iBtnFlash.setImageResource(R.mipmap.ic_flash_on);
					iBtnFlash.setTag(R.mipmap.ic_flash_on);
				} else if ((int) iBtnFlash.getTag() == R.mipmap.ic_flash_on && cameraParams.contains(Camera.Parameters.FLASH_MODE_OFF)) {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
					iBtnFlash.setImageResource(R.mipmap.ic_flash_off);
					iBtnFlash.setTag(R.mipmap.ic_flash_off);
				}
			}
		} else {
			// A tap while no preview runs does nothing. Otherwise the button is disabled, so a
			// second tap during a capture does nothing; every path that finishes a capture must
			// enable it again.
			if (safe) {
				changeCapture(false);
				changeSafe(false);
				// The shutter and raw callbacks are empty; only the third, JPEG callback handles
				// the result.
				camera.takePicture(new Camera.ShutterCallback() {
					@Override
					public void onShutter() {

					}
				}, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {

					}
				}, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, final Camera camera) {
						// With no JPEG data, the button is enabled again right away. The preview
						// restart and the safe flag wait until the dialog is tapped.
						if (data == null) {
							changeCapture(true);
							String message = getResources().getString(R.string.err_msg_unable_save);
							String action = getResources().getString(R.string.btn_okay);
							ErrorDialog unableSaveDialog = new ErrorDialog(MainActivity.this, message, action,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											camera.startPreview();
											changeSafe(true);
											dialog.dismiss();
										}
									});
							unableSaveDialog.create().show();
							return;
						}
						imageBytes = data;
						// Without storage permission the bytes stay in imageBytes, and the
						// permission result calls proceedWithImage.
						if (Methods.hasStoragePermission()) {
							proceedWithImage();
						} else {
							ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
						}
					}
				});
			}
		}
	}

	private void proceedWithImage() {
		btnCapture.setLoading(true);
		// The listener enables capture again and sets safe on both outcomes. Only the failure
		// branch restarts the preview.
		SaveImageAsync saveImageAsync = new SaveImageAsync(imageBytes, new SaveImageAsync.SaveImageAsyncListener() {
			@Override
			public void onImageSaved(@Nullable final String imagePath) {
				changeCapture(true);
				btnCapture.setLoading(false);
				changeSafe(true);

				if (imagePath != null) {
					btnCapture.setLoading(false);
					DetailsActivity.Companion.openActivity(MainActivity.this, imagePath);
				} else {
					// The preview stops after takePicture, so it is restarted before the user can
					// try again.
					changePreview(true);
					Toast.makeText(MainActivity.this, R.string.err_msg_unable_save, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// THREAD_POOL_EXECUTOR lets the save run alongside other AsyncTasks instead of queuing
		// behind them on the default serial executor.
		saveImageAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Tapping the running preview runs autofocus and shows the focus marker until the callback
		// fires, whether or not focus succeeded. While a capture is in flight or no preview runs,
		// a tap does nothing.
		if (camera != null && safe) {
			imgFocus.setVisibility(View.VISIBLE);
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					imgFocus.setVisibility(View.GONE);
				}
			});
		}
		// Returning false leaves the touch unconsumed, so other listeners still get the event.
		return false;
	}

	/**
	 * Inner class, so it uses the activity's shared camera, safe flag and dialogs.
	 */
	public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
		private SurfaceHolder mHolder;
		private Camera mCamera;

		public CameraPreview(Context context, Camera camera) {
			super(context);
			mCamera = camera;

			mHolder = getHolder();
			mHolder.addCallback(this);
			// The push-buffers type only matters on old platform releases; newer ones set it
			// automatically.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		@Override
		@TargetApi(17)
		public void surfaceCreated(SurfaceHolder holder) {
			// Taps are ignored while the camera is being reopened.
			changeSafe(false);
			// getCameraInstance releases the shared camera before opening it again, so the
			// instance passed to the constructor is replaced here.
			mCamera = getCameraInstance();
			if (mCamera != null) {
				try {
					Camera.Parameters parameters = mCamera.getParameters();
					Camera.Size previewSize = Methods.getPreviewSize(parameters);
					Camera.Size pictureSize = Methods.getPictureSize(parameters);
					// If either size helper returns null, both sizes keep the camera's defaults.
					if (previewSize != null && pictureSize != null) {
						parameters.setPreviewSize(previewSize.width, previewSize.height);
						parameters.setPictureSize(pictureSize.width, pictureSize.height);
					}

					mCamera.setParameters(parameters);
					// Rotates the preview by 90 degrees for a portrait screen.
					mCamera.setDisplayOrientation(90);
					mCamera.setPreviewDisplay(holder);
					mCamera.startPreview();
					changeSafe(true);
				} catch (IOException e) {
					String message = getResources().getString(R.string.err_msg_no_preview);
					String action = getResources().getString(R.string.btn_okay);
					ErrorDialog errorDialog = new ErrorDialog(MainActivity.this, message, action,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									stopCameraAndExit();
								}
							});
					errorDialog.create().show();
				}
			} else {
				String message = getResources().getString(R.string.err_msg_busy_camera);
				String action = getResources().getString(R.string.btn_okay);
				ErrorDialog errorDialog = new ErrorDialog(MainActivity.this, message, action,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								initData();
							}
						});
				errorDialog.create().show();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mCamera != null) {
				mCamera.stopPreview();
			}
			// Frees the camera while the screen is away, so that other apps can open it;
			// surfaceCreated opens it again. Capture stays blocked until then.
			releaseCameraAndPreview();
			changeSafe(false);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

		}

	}

	@Override
	protected void onDestroy() {
		// Stops the preview before releasing the camera, so the camera is free before the activity
		// goes away.
		stopPreviewAndFreeCamera();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_CAMERA: {
				// An empty grantResults array counts as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					proceedWithCamera();
				} else {
					String message = getResources().getString(R.string.err_msg_no_camera_permission);
					String action = getResources().getString(R.string.btn_okay);
					ErrorDialog cameraPermDeniedDialog = new ErrorDialog(this, message, action,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Retrying through initData asks for the permission again if
									// it is still not granted.
									initData();
								}
							});
					cameraPermDeniedDialog.create().show();
				}
				break;
			}
			case REQUEST_WRITE_STORAGE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					proceedWithImage();
				} else {
					// Capture and the safe flag come back at once. The preview, which stopped
					// after takePicture, restarts only when the dialog is tapped.
					changeCapture(true);
					changeSafe(true);
					String message = getResources().getString(R.string.err_msg_no_storage_permission);
					String action = getResources().getString(R.string.btn_okay);
					ErrorDialog storagePermDeniedDialog = new ErrorDialog(this, message, action,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									changePreview(true);
									dialog.dismiss();
								}
							});
					storagePermDeniedDialog.create().show();
				}
				break;
			}
		}
	}

	/**
	 * Only true has any effect. A startPreview failure is printed and otherwise ignored.
	 */
	private void changePreview(boolean status) {
		if (status) {
			try {
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void changeCapture(boolean status) {
		btnCapture.setEnabled(status);
	}

	/**
	 * releaseCameraAndPreview sets camera to null before Camera.open runs. If the open throws, the
	 * method returns null, and callers treat that as a busy camera.
	 */
	private Camera getCameraInstance() {
		try {
			releaseCameraAndPreview();
			camera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return camera;
	}

	/**
	 * Releases without stopping the preview. stopPreviewAndFreeCamera below stops it first. Both
	 * clear safe.
	 */
	private void releaseCameraAndPreview() {
		if (camera != null) {
			camera.release();
			camera = null;

			changeSafe(false);
		}
	}

	private void stopPreviewAndFreeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;

			changeSafe(false);
		}
	}

	private void stopCameraAndExit() {
		stopPreviewAndFreeCamera();

		finish();
	}

	private void changeSafe(boolean status) {
		this.safe = status;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored unless safe is set, so a capture in flight cannot be left halfway.
		if (safe) {
			super.onBackPressed();
		}
	}

	private static final int REQUEST_DETAILS_ACTIVITY = 1014;

	private void showPinChangeDialog() {
		PinChangeDialog.Companion.showDialog(getSupportFragmentManager(), false, this);
	}

	@Override
	public void onPinChangeDialogAuthExpired() {
		// runOnUiThread makes sure the toast is shown on the main thread, whichever thread calls
		// this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, R.string.main_auth_error, Toast.LENGTH_SHORT).show();
			}
		});

		// The stored token is cleared before the splash screen starts. The two flags start the
		// splash screen in a new task and drop the existing back stack.
		new AuthRepo().removeToken();
		finish();

		Intent intent = new Intent(this, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
}
