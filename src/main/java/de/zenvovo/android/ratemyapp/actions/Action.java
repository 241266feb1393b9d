package de.zenvovo.android.ratemyapp.actions;

import android.app.FragmentManager;
import android.content.Context;

/**
 * A step run with a context and a fragment manager ready for transactions.
 */
public interface Action {

    /**
     * @param context current application Context
     * @param fragmentManager FragmentManager instance enabled for fragment transactions
     */
    public void execute(Context context, final FragmentManager fragmentManager);
}
