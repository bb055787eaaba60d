/*
 * Static helpers that build and show the app's AlertDialog prompts and open the system location
 * settings page. Each call creates a new dialog and keeps no reference to it. A caller's listener
 * is attached only to the positive button, and every negative button gets null, so it just closes
 * the dialog.
 */
package com.quanolia.speedometerz1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.quanolia.speedometerz1.core.Completion;

/**
 * Plain dialogs and the system pages the screens open.
 */
public class ActivityUtils {

	public static void showYesNoDialog(Context context, String message, DialogInterface.OnClickListener yesListener) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("Yes", yesListener)
				.setNegativeButton("No", null)
				.show();
	}

	public static void openLocationSettingsPage(Context context) {
		// The intent names only an action, so the system chooses which settings screen handles it.
		context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	/**
	 * Asks for a text, prefilled with text; OK hands the entered text to completion.
	 */
	public static void showEditDialog(Context context, String title, String text, final Completion<String> completion) {
		// The EditText is the dialog's whole content. Because the reference is final, the OK
		// listener reads what is in the field at click time, not the prefilled text.
		final EditText editText = new EditText(context);
		editText.setText(text);
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(editText)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						completion.completed(editText.getText().toString());
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	/**
	 * The message is fixed here, and the delete itself is whatever the caller's listener does.
	 */
	public static void showDeleteDialog(Context context, DialogInterface.OnClickListener deleteListener) {
		new AlertDialog.Builder(context)
				.setMessage("Delete this route?")
				.setPositiveButton("Delete", deleteListener)
				.setNegativeButton("Cancel", null)
				.show();
	}

	public static void showAlert(Context context, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}
}
