/*
 * Uploads a firmware file to the bracelet whose address comes from SportsMainActivity.mBLeService.
 * One button opens the system file chooser, and onActivityResult accepts only names ending in .zip
 * or .hex, keeping that Uri. The other button builds a DfuServiceInitiator, sets
 * BluetoothLeService.m_isDfuMode and starts DfuService. The listener registered in onCreate turns
 * the library's events into the status line, the percentage and the progress bar. Only completion,
 * abort or error turns the upload button back on.
 */
package com.norveno.fit.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norveno.fit.R;
import com.norveno.fit.dfu.DfuService;
import com.norveno.fit.ui.TitleActivity;

import java.io.File;
import java.util.Locale;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Firmware update: shows the paired bracelet's address, lets the user choose a zip or hex firmware
 * file and uploads it through DfuService; the DFU library's progress events show on the screen.
 */
public class SportsDfuActivity extends TitleActivity {
	/**
	 * onActivityResult matches this code to tell the file chooser's answer from other results.
	 */
	private static final int SELECT_FILE_REQ = 1;
	private TextView mAddressView, mFileView, mStatusView, mPercentView;
	private ProgressBar mProgressBar;
	private View mUploadButton;
	/**
	 * This is null while no acceptable file is chosen; mIsZip then decides between setZip and
	 * setBinOrHex.
	 */
	private Uri mFileUri;
	private boolean mIsZip;

	private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
		@Override
		public void onDeviceConnecting(String deviceAddress) {
			showStatus(getString(R.string.dfu_status_connecting), false);
		}

		@Override
		public void onDfuProcessStarting(String deviceAddress) {
			showStatus(getString(R.string.dfu_status_starting), false);
		}

		@Override
		public void onEnablingDfuMode(String deviceAddress) {
			showStatus(getString(R.string.dfu_status_switching_to_dfu), false);
		}

		@Override
		public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed,
				int currentPart, int partsTotal) {
			// Each progress event also repeats the uploading status, which keeps the upload button
			// disabled.
			showStatus(getString(R.string.dfu_status_uploading), false);
			mProgressBar.setProgress(percent);
			mPercentView.setText(percent + "%");
		}

		@Override
		public void onFirmwareValidating(String deviceAddress) {
			showStatus(getString(R.string.dfu_status_validating), false);
		}

		@Override
		public void onDeviceDisconnecting(String deviceAddress) {
			showStatus(getString(R.string.dfu_status_disconnecting), false);
		}

		@Override
		public void onDfuCompleted(String deviceAddress) {
			// Passing true turns the upload button back on, so another upload can be started.
			showStatus(getString(R.string.dfu_status_completed), true);
		}

		@Override
		public void onDfuAborted(String deviceAddress) {
			showStatus(getString(R.string.dfu_status_aborted), true);
		}

		@Override
		public void onError(String deviceAddress, int error, int errorType, String message) {
			showStatus(getString(R.string.dfu_status_error) + ": " + message, true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports_dfu);
		setTitle(R.string.title_activity_sports_dfu);
		showBackwardView(R.string.button_backward, true);
		mAddressView = (TextView) findViewById(R.id.dfuvalue1);
		mFileView = (TextView) findViewById(R.id.dfuvalue2);
		mStatusView = (TextView) findViewById(R.id.txtUploading);
		mPercentView = (TextView) findViewById(R.id.txtPercentage);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar_file);
		mUploadButton = findViewById(R.id.update);
		mUploadButton.setOnClickListener(this);
		findViewById(R.id.button_ok).setOnClickListener(this);
		// The address is read only once here, so a service bound later does not update this text;
		// upload() reads the address again.
		String address = getAddress();
		if (address == null) {
			mAddressView.setText(R.string.dfu_select_device_notify);
		} else {
			mAddressView.setText(address);
		}
		// Listens while the screen exists, so an upload that ends behind another screen still shows.
		DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This matches the registration in onCreate, so library events stop reaching views that no
		// longer exist.
		DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			// Any type is offered; the extension check in onActivityResult decides what is
			// accepted.
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			try {
				startActivityForResult(intent, SELECT_FILE_REQ);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.dfu_alert_no_filebrowser_message, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.update:
			upload();
			break;
		default:
			// Other ids go to the superclass's click handler.
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or another request returns here, leaving the previous choice as it was.
		if (requestCode != SELECT_FILE_REQ || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		// The last path segment is the fallback name when the query gives no cursor or no row.
		String name = uri.getLastPathSegment();
		long size = 0;
		// A file: Uri has no provider, so the query gives null and the size comes from the file.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws if the provider lacks this column.
				name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
				size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
			}
			cursor.close();
		} else if ("file".equals(uri.getScheme())) {
			size = new File(uri.getPath()).length();
		}
		// String.valueOf turns a null name into "null", which fails both checks. For example,
		// "FW_V2.ZIP" lowers to "fw_v2.zip" and counts as a zip. A fixed locale keeps the lowering
		// the same on every device.
		String lower = String.valueOf(name).toLowerCase(Locale.US);
		mIsZip = lower.endsWith(".zip");
		if (!mIsZip && !lower.endsWith(".hex")) {
			// Clearing the Uri ensures an invalid pick cannot leave an earlier file queued for
			// upload.
			mFileUri = null;
			mFileView.setText(R.string.dfu_file_status_invalid);
			return;
		}
		mFileUri = uri;
		// The size is in bytes, and it stays 0 when neither the cursor nor the file gave one.
		mFileView.setText(name + ", " + getString(R.string.dfu_file_size_text, size));
	}

	/** The paired bracelet's address, or null when none is paired or the service is not bound. */
	private String getAddress() {
		return SportsMainActivity.mBLeService == null ? null : SportsMainActivity.mBLeService.getAddress();
	}

	private void upload() {
		String address = getAddress();
		// The address is checked before the file, so with neither set the user sees the device
		// notice.
		if (address == null) {
			mStatusView.setText(R.string.dfu_select_device_notify);
			return;
		}
		if (mFileUri == null) {
			mStatusView.setText(R.string.dfu_file_status_invalid);
			return;
		}
		BluetoothLeService.m_isDfuMode = true;
		showStatus(getString(R.string.dfu_status_initializing), false);
		DfuServiceInitiator starter = new DfuServiceInitiator(address);
		// The library opens a file: Uri only by its path.
		boolean isFile = "file".equals(mFileUri.getScheme());
		Uri uri = isFile ? null : mFileUri;
		String path = isFile ? mFileUri.getPath() : null;
		if (mIsZip) {
			starter.setZip(uri, path);
		} else {
			starter.setBinOrHex(DfuBaseService.TYPE_APPLICATION, uri, path);
		}
		// From Android 8 on, the library's progress notification needs a channel, which must exist
		// before the service starts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			DfuServiceInitiator.createDfuNotificationChannel(this);
		}
		// The call returns at once; every later outcome arrives through mDfuProgressListener.
		starter.start(this, DfuService.class);
	}

	/** Shows a status line; the upload button is off while an upload runs. */
	private void showStatus(String text, boolean done) {
		mStatusView.setText(text);
		mUploadButton.setEnabled(done);
	}
}
