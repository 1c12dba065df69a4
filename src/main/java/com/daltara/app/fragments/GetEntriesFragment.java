/*
 * Lets the user choose how many entries to buy for one sweepstake, passed in as JSON under the
 * "sweepstake" argument, and shows its prize, participant count and owned entries. Plus and minus
 * change mCounter; the total cost shown is mCounter times the entry cost. The plus button is
 * disabled once one more entry would exceed the current coin balance. Next checks against NTP time
 * that the sweepstake has not ended and that the coins cover the total. It then POSTs the quantity
 * through NetworkFragment's queue. A success is reported to the parent fragment, and an error
 * re-enables the next button.
 */
package com.daltara.app.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.api.request.BaseJSONRequest;
import com.daltara.app.api.request.WSUrl;
import com.daltara.app.dialogs.NotEnoughCoins;
import com.daltara.app.listeners.OnGotEntriesListener;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.BalanceProvider;
import com.daltara.app.utils.UrlUtils;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for choosing the entries Quantity
 */
public class GetEntriesFragment extends NetworkFragment implements View.OnClickListener {

    /**
     * Chosen quantity; the minus button never lets it drop below 1.
     */
    private int mCounter = 1;
    private TextView mTxtCounter, mTxtTotalCost;
    private View mBtnPlus;
    private SweepstakePOJO mSweepstake;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_get_entries, container, false);

        //get arguments
        Gson gson = new Gson();
        // The sweepstake arrives as a JSON string and is parsed with Gson into the POJO used by
        // every handler below.
        mSweepstake = gson.fromJson(getArguments().getString("sweepstake"), SweepstakePOJO.class);

        //image handling
        String url = UrlUtils.getImageUrl(getActivity(), mSweepstake.getPrize().getImage());
        NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.nivdGetEntriesPrizeImage);
        // The default image shows until the prize image loads through the app-wide ImageLoader.
        imageView.setDefaultImageResId(R.drawable.default_image);
        ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
        imageView.setImageUrl(url, imageLoader);

        //text handling
        TextView title = (TextView) view.findViewById(R.id.tvdGetEntriesPrizeTitle);
        title.setText(mSweepstake.getPrize().getTitle());
        TextView description = (TextView) view.findViewById(R.id.tvdGetEntriesPrizeDescription);
        description.setText(mSweepstake.getPrize().getDesc());
        // Lets a long prize description scroll inside its own text view.
        description.setMovementMethod(new ScrollingMovementMethod());

        TextView participants = (TextView) view.findViewById(R.id.tvdGetEntriesPrizeParticipantsNum);
        participants.setText(getString(R.string.participants_num_get_tickets, mSweepstake.getCounts().getParticipants()));

        mTxtCounter = (TextView) view.findViewById(R.id.tvdGetEntriesNumOfEntries);
        mTxtCounter.setText(mCounter + "");
        mTxtTotalCost = (TextView) view.findViewById(R.id.tvdGetEntriesTotalCost);
        // Shows the cost of the count kept, one entry at the start.
        mTxtTotalCost.setText(getString(R.string.total_cost_get_entry, mCounter * mSweepstake.getCost()));
        TextView myTickets = (TextView) view.findViewById(R.id.tvdGetEntriesPrizePurchased);
        myTickets.setText(getString(R.string.purchased, mSweepstake.getCounts().getMyEntries()));

        // Kept as a field because the minus branch re-enables it.
        mBtnPlus = view.findViewById(R.id.ibdGetEntriesPrizePlusBtn);
        mBtnPlus.setOnClickListener(this);

        View minusBtn = view.findViewById(R.id.ibdGetEntriesPrizeMinusBtn);
        minusBtn.setOnClickListener(this);

        Button nextBtn = (Button) view.findViewById(R.id.bGetEntriesNext);
        nextBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        // The balance is read fresh on every click, so the limits follow the current coin count.
        int coinBalance = BalanceProvider.getInstance(activity).get().getCoins();
        switch (view.getId()) {
            case R.id.ibdGetEntriesPrizeMinusBtn:
                if (mCounter > 1) {
                    mCounter--;
                    mTxtCounter.setText(mCounter + "");
                    mTxtTotalCost.setText(getString(R.string.total_cost_get_entry, mCounter * mSweepstake.getCost()));
                    //re-enable plus when one more entry is affordable again
                    if ((mCounter + 1) * mSweepstake.getCost() <= coinBalance) {
                        mBtnPlus.setEnabled(true);
                    }
                }
                break;

            case R.id.ibdGetEntriesPrizePlusBtn:
                // Plus has no limit of its own and relies on being disabled. Example: cost 10,
                // balance 35, counter 2 → 3; (3+1)·10 = 40 > 35, so plus is disabled at 3.
                mCounter++;
                mTxtCounter.setText(mCounter + "");
                mTxtTotalCost.setText(getString(R.string.total_cost_get_entry, mCounter * mSweepstake.getCost()));

                //disable plus when one more entry would exceed the coin balance
                if ((mCounter + 1) * mSweepstake.getCost() > coinBalance) {
                    view.setEnabled(false);
                }
                break;

            case R.id.bGetEntriesNext:
                if (mCounter > 0) {
                    // endsOn is compared in milliseconds with NTP time; an end time at or before
                    // now counts as closed.
                    long now = MyApplication.getInstance().getNTPTime().currentTimeMillis();
                    long sweepstakeTime = Long.parseLong(mSweepstake.getEndsOn());
                    if (sweepstakeTime - now > 0) {
                        // Final affordability check, because the counter display alone does not
                        // stop an unaffordable total.
                        if (mCounter * mSweepstake.getCost() > coinBalance) {
                            NotEnoughCoins dialog = NotEnoughCoins.newInstance();
                            dialog.show(activity.getSupportFragmentManager(), NotEnoughCoins.TAG);
                        } else {
                            // Disabled so the purchase cannot be sent twice; onErrorResponse turns
                            // it back on.
                            view.setEnabled(false);
                            requestData();
                        }
                    } else
                        Toast.makeText(activity, "This sweepstake is now closed", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void requestData() {
        // The base call shows the loading frame before the request is queued.
        super.requestData();
        JSONObject body = new JSONObject();
        try {
            // The request body is {"quantity": n}.
            body.put("quantity", mCounter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // MessageFormat fills the sweepstake id into the purchase URL pattern.
        String url = MessageFormat.format(WSUrl.PURCHASE_ENTRIES, mSweepstake.getSweepstakeId());
        // This fragment is both listener and error listener, so the result lands in onResponse or
        // onErrorResponse below.
        BaseJSONRequest purchaseRequest = new BaseJSONRequest(Request.Method.POST, url, body, this, this);
        mRequestQueue.add(purchaseRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // The purchase failed, so the next button takes a tap again.
        getView().findViewById(R.id.bGetEntriesNext).setEnabled(true);
    }

    @Override
    public void onResponse(Object response) {
        // The base call hides the loading frame.
        super.onResponse(response);
        if (getParent() instanceof OnGotEntriesListener)
            ((OnGotEntriesListener) getParentFragment()).onGotEntries(mSweepstake);
    }
}
