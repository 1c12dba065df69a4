package com.daltara.app.dialogs;

import android.os.Bundle;

public class FriendJoinedDialog extends BaseDialogFragment {

    public static final String TAG = FriendJoinedDialog.class.getSimpleName();
    public static final String FRIEND_NAME = "friendName";
    public static final String FRIEND_ID = "friendId";
    public static final String COINS = "coins";

    /**
     * Creates new instance of the {@link FriendJoinedDialog}
     *
     * @param friendName name of the friend
     * @param friendId   id of the friend
     * @param coins      coins to add
     * @return {@link FriendJoinedDialog}
     */
    public static FriendJoinedDialog getInstance(String friendId, String friendName, int coins) {
        // The first parameter is friendId and the second is friendName, which is the reverse of
        // the order in the doc above.
        Bundle arguments = new Bundle();
        arguments.putString(FRIEND_NAME, friendName);
        arguments.putString(FRIEND_ID, friendId);
        arguments.putInt(COINS, coins);
        FriendJoinedDialog dialog = new FriendJoinedDialog();
        dialog.setArguments(arguments);
        return dialog;
    }
}
