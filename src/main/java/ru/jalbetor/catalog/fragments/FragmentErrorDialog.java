/*
 * Error dialog fragment with static helpers. Each processError returns true when the throwable's
 * cause is a ConnectException whose message contains "Network is unreachable", and otherwise logs
 * it and returns false. The activity variant also shows the network or the default dialog.
 * showErrorDialog for an activity runs on the UI thread and tags the dialog by error type, so it
 * adds one only when no dialog with that tag is present. The dialog shows the catalog message for
 * ERROR_TYPE_CATALOG and the network message for every other type.
 */
package ru.jalbetor.catalog.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.net.ConnectException;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;

/**
 * Диалог ошибки
 *
 */

public class FragmentErrorDialog extends DialogFragment {

	/**
	 * Error types stored in the arguments under KEY_ERROR_TYPE by create().
	 */
	public static final int ERROR_TYPE_DEFAULT = 0;
	public static final int ERROR_TYPE_NETWORK = 1;
	public static final int ERROR_TYPE_CATALOG = 2;

	public static final String KEY_ERROR_TYPE = "key_error_type";

	public static boolean processError(FragmentActivity activity, Exception exception) {
		// The message is checked for null before contains(), so a cause without a message counts
		// as a general error.
		if (exception.getCause() instanceof ConnectException
				&& exception.getCause().getMessage() != null
				&& exception.getCause().getMessage().contains("Network is unreachable")) {
			showErrorDialog(activity, ERROR_TYPE_NETWORK);
			return true;
		}
		L.e(exception);
		showErrorDialog(activity, ERROR_TYPE_DEFAULT);
		return false;
	}

	/**
	 * Same classification without any dialog; only the general case is logged.
	 */
	public static boolean processError(Exception exception) {
		if (exception.getCause() instanceof ConnectException
				&& exception.getCause().getMessage() != null
				&& exception.getCause().getMessage().contains("Network is unreachable")) {
			return true;
		}
		L.e(exception);
		return false;
	}

	/**
	 * Same classification for a possibly null fragment; the matching showErrorDialog is called in
	 * both cases.
	 */
	public static boolean processError(@Nullable Fragment fragment, Throwable exception) {
		if (exception.getCause() instanceof ConnectException
				&& exception.getCause().getMessage() != null
				&& exception.getCause().getMessage().contains("Network is unreachable")) {
			showErrorDialog(fragment, ERROR_TYPE_NETWORK);
			return true;
		}
		L.e(exception);
		showErrorDialog(fragment, ERROR_TYPE_DEFAULT);
		return false;
	}

	public static void showErrorDialog(@Nullable FragmentActivity activity, final int errorType) {
		final FragmentActivity activity_fin = activity;
		Utils.runOnUi(new Runnable() {
			@Override
			public void run() {
				try {
					// The tag depends on the type, e.g. "error_dialog_1"; if a dialog with that
					// tag is already present, nothing is added.
					String tag = "error_dialog_" + errorType;
					Fragment fragment = activity_fin.getSupportFragmentManager().findFragmentByTag(tag);
					if (fragment == null) {
						FragmentErrorDialog dialog = FragmentErrorDialog.create(errorType);
						dialog.show(activity_fin.getSupportFragmentManager(), tag);
					}
				} catch (Exception e) {
					// Any exception while looking up or showing the dialog, including a null
					// activity, is logged and not passed on.
					L.e(e);
				}
			}
		});
	}

	/** Показ диалога из фрагмента отключён. **/
	public static void showErrorDialog(@Nullable Fragment fragment, final int errorType) {
	}

	/**
	 * The type travels in the arguments, so it survives recreation of the dialog fragment.
	 */
	public static FragmentErrorDialog create(int errorType) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_ERROR_TYPE, errorType);

		FragmentErrorDialog fragmentErrorDialog = new FragmentErrorDialog();
		fragmentErrorDialog.setArguments(bundle);

		return fragmentErrorDialog;
	}

	public int getErrorType() {
		// Assumes arguments set by create(); a missing key reads as ERROR_TYPE_DEFAULT.
		return getArguments().getInt(KEY_ERROR_TYPE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		int errorMessage;

		// ERROR_TYPE_DEFAULT and ERROR_TYPE_NETWORK both show the network message.
		if (getErrorType() != ERROR_TYPE_CATALOG) {
			errorMessage = R.string.error_network ;
		} else {
			errorMessage = R.string.error_catalog;
		}

		builder.setTitle(R.string.error_title);
		builder.setMessage(errorMessage);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// The dialog is built by Utils.setButtonColor from the prepared builder.
		final Dialog dialog = Utils.setButtonColor( getActivity(), builder);

		return dialog;

	}

}
