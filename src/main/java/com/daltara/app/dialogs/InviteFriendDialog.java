/*
 * Dialog whose static helper creates a bare instance and shows it through the given
 * FragmentManager, tagged with the class's simple name so it can be found by that tag.
 */
package com.daltara.app.dialogs;

import android.support.v4.app.FragmentManager;

import com.daltara.app.utils.Preferences;

public class InviteFriendDialog extends BaseDialogFragment {

    public static final String TAG = InviteFriendDialog.class.getSimpleName();

    public static void show(FragmentManager fragmentManager,
                            Preferences preferences, boolean shareFromSweepstake) {

        InviteFriendDialog dialog = new InviteFriendDialog();
        dialog.show(fragmentManager, TAG);

    }
}
