/*
 * Dialog button callback that receives, besides the dialog and the pressed button, a Context and a
 * FragmentManager.
 */
package de.zenvovo.android.ratemyapp.listeners;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;

public interface DialogClickListener {
	public void onClick(DialogInterface dialog, int which, Context context,
			FragmentManager fragmentManager);
}
