/*
 * Tells the user that an invited friend joined and how many coins that earned, using the name, id
 * and coin count that getInstance packs into its arguments. The Claim button is the only listener
 * registered. Its tap serializes the friend id into a ClaimReferrerReward JSON string with Gson,
 * sends it through the host NetworkActivity, then closes the dialog.
 */
package com.daltara.app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltara.app.R;
import com.daltara.app.model.json.invite.ClaimReferrerReward;
import com.daltara.app.utils.network.BaseRequestCode;

import il.co.taldatro.infrastructure.acivities.NetworkActivity;

public class FriendJoinedDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = FriendJoinedDialog.class.getSimpleName();
    /**
     * Argument keys shared by getInstance and onCreateView; the id is used only when claiming.
     */
    public static final String FRIEND_NAME = "friendName";
    public static final String FRIEND_ID = "friendId";
    public static final String COINS = "coins";

    /**
     * Creates new instance of the {@link FriendJoinedDialog}
     *
     * @param friendId   id of the friend
     * @param friendName name of the friend
     * @param coins      coins to add
     * @return {@link FriendJoinedDialog}
     */
    public static FriendJoinedDialog getInstance(String friendId, String friendName, int coins) {
        Bundle arguments = new Bundle();
        arguments.putString(FRIEND_NAME, friendName);
        arguments.putString(FRIEND_ID, friendId);
        arguments.putInt(COINS, coins);
        FriendJoinedDialog dialog = new FriendJoinedDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.dialog_friend_joined, container, false);
        Bundle arguments = getArguments();
        TextView txtFriend = (TextView) dialog.findViewById(R.id.txt_friend_name);
        txtFriend.setText(getString(R.string.friend_joined, arguments.getString(FRIEND_NAME)));
        TextView txtCoins = (TextView) dialog.findViewById(R.id.txt_coins);
        // Bundle.getInt yields 0 if the arguments were built without getInstance.
        txtCoins.setText(getString(R.string.number_coins, arguments.getInt(COINS)));
        dialog.findViewById(R.id.btn_claim).setOnClickListener(this);
        return dialog;
    }

    /**
     * Claims the reward of this invite (701); MainActivity adds the coins from its answer.
     */
    @Override
    public void onClick(View view) {
        // dismiss() below runs either way, so a host that is not a NetworkActivity closes the
        // dialog without claiming.
        if (getActivity() instanceof NetworkActivity) {
            // The request body here is a JSON string, whereas the confirmation fragments pass a
            // JSONObject to doRequest.
            String claim = new Gson().toJson(new ClaimReferrerReward(getArguments().getString(FRIEND_ID)));
            ((NetworkActivity) getActivity()).doRequest(BaseRequestCode.CLAIM_REFERRER_REWARD, null, claim);
        }
        dismiss();
    }
}
