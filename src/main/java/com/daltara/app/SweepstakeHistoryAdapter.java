/*
 * Array adapter that builds one row per past sweepstake. Each row shows the end date, the prize
 * title and image, the user's entry count, the participant count and, when there is a winner, that
 * winner's details. A winner whose account id matches the stored one is shown as "Me" with the won
 * icon. Rows are recycled through a ViewHolder stored as the view tag, and addToSweepstakeList
 * appends more items to the same backing list.
 */
package com.daltara.app;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.daltara.app.model.json.sweepstake.CountPOJO;
import com.daltara.app.model.json.sweepstake.PrizePOJO;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.model.json.sweepstake.WinnerPOJO;
import com.daltara.app.utils.Prefs;
import com.daltara.app.utils.UrlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SweepstakeHistoryAdapter extends ArrayAdapter<SweepstakePOJO> {

    /**
     * Static formatters shared by all instances and all rows.
     */
    private static SimpleDateFormat sSweepstakeDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    /**
     * The doubled single quote is a literal apostrophe, so this prints the month abbreviation, an
     * apostrophe and a two-digit year.
     */
    private static SimpleDateFormat sJoinDateFormat = new SimpleDateFormat("MMM ''yy");

    /**
     * ArrayAdapter keeps the list it is given. This field and the adapter's backing list are
     * therefore the same object, so appending here also changes the adapter's count.
     */
    private List<SweepstakePOJO> mSweepstakes;

    private Activity mCtx;

    public SweepstakeHistoryAdapter(Activity context, List<SweepstakePOJO> sweepstakes) {
        super(context, R.layout.new_sweepstake_history_item, sweepstakes);
        mCtx = context;
        mSweepstakes = sweepstakes;
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        // New rows inflate the layout and look up each child once. Recycled rows reuse the holder
        // saved in the tag.
        if (convertView == null) {
            LayoutInflater inflater = mCtx.getLayoutInflater();
            view = inflater.inflate(R.layout.new_sweepstake_history_item, null);

            viewHolder = new ViewHolder();
            viewHolder._date = (TextView) view
                    .findViewById(R.id.tvSweepstakeHistorySweepstakeDate);
            viewHolder._title = (TextView) view
                    .findViewById(R.id.tviSweepstakeHistoryPrizeTitle);
            viewHolder._tickets = (TextView) view
                    .findViewById(R.id.tvSweepstakeHistoryMyTotalTickets);
            viewHolder._winnerName = (TextView) view
                    .findViewById(R.id.tvSweepstakeHistoryWinnerName);
            viewHolder._winnerLevel = (TextView) view
                    .findViewById(R.id.tvSweepstakeHistoryWinnerLevel);
            viewHolder._winnerJoinDate = (TextView) view
                    .findViewById(R.id.tvSweepstakeHistoryWinnerJoinDate);
            viewHolder._winnerTotalSweepstakes = (TextView) view
                    .findViewById(R.id.tvSweepstakeHistoryWinnerTotalSweepstakes);
            viewHolder._participants = (TextView) view
                    .findViewById(R.id.tvSweepstakeHistoryTotalParticipants);
            viewHolder._mainLayout = (RelativeLayout) view
                    .findViewById(R.id.rliSweepstakeHistoryMainLayout);
            viewHolder._prizeImage = (NetworkImageView) view
                    .findViewById(R.id.img_prize);
            viewHolder._bc = (ImageView) view
                    .findViewById(R.id.ivSweepstakeHistoryBc);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        SweepstakePOJO sweepstakePOJO = mSweepstakes.get(position);
        PrizePOJO prizePOJO = sweepstakePOJO.getPrize();
        CountPOJO countPOJO = sweepstakePOJO.getCounts();

        String url = UrlUtils.getImageUrl(mCtx, prizePOJO.getImage());
        // The default image shows while the prize URL loads and when it cannot be loaded.
        viewHolder._prizeImage.setDefaultImageResId(R.drawable.default_image);

        ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
        viewHolder._prizeImage.setImageUrl(url, imageLoader);

        // The end time is a string of epoch milliseconds parsed to a long, and a non-numeric value
        // throws NumberFormatException.
        viewHolder._date.setText(sSweepstakeDateFormat.format(new Date(Long.parseLong(sweepstakePOJO.getEndsOn()))));
        viewHolder._title.setText(prizePOJO.getTitle());
        // Appending "" makes a String, so setText takes text rather than treating the number as a
        // resource id.
        viewHolder._tickets.setText(countPOJO.getMyEntries() + "");
        viewHolder._participants.setText(countPOJO.getParticipants() + "");
        // Reset on every bind because a recycled holder may carry the previous row's value.
        viewHolder._isWinner = false;


        String winnerName = "";
        String winnerLevel = "";
        String winnerJoinDate = "";
        String winnerTotalSweepstake = "";
        // A missing winner keeps the name empty and shows the lost icon, so the winner fields
        // below are hidden.
        WinnerPOJO winnerPOJO = countPOJO.getWinner();
        if(winnerPOJO != null){
            winnerLevel = winnerPOJO.getWinnerLevel() + "";
            winnerJoinDate = sJoinDateFormat.format(new Date(Long.parseLong(winnerPOJO.getCreatedOn())));
            winnerTotalSweepstake = winnerPOJO.getWinnerSweepstakeCount() + "";

            // A matching stored account id shows the winner as "Me" with the won icon. Any other
            // winner shows their first name with the lost icon.
            if (winnerPOJO.getAccountId().equals(Prefs.getStringProperty(mCtx, R.string.key_account_id))) {
                viewHolder._isWinner = true;
                winnerName = "Me";
                viewHolder._bc.setImageResource(R.drawable.i_won_bc);
            } else {
                winnerName = winnerPOJO.getFirstName();
                viewHolder._bc.setImageResource(R.drawable.i_lost_bc);
            }
        }else{
            viewHolder._bc.setImageResource(R.drawable.i_lost_bc);
        }

        // Visibility depends only on the name, so a winner with an empty first name also hides all
        // four fields.
        if (!winnerName.isEmpty()) {
            viewHolder._winnerName.setVisibility(View.VISIBLE);
            viewHolder._winnerLevel.setVisibility(View.VISIBLE);
            viewHolder._winnerJoinDate.setVisibility(View.VISIBLE);
            viewHolder._winnerTotalSweepstakes.setVisibility(View.VISIBLE);

            viewHolder._winnerName.setText(winnerName);
            // The format strings fill in the value and then pass through Html.fromHtml, so markup
            // in the resources is rendered.
            viewHolder._winnerLevel.setText(Html.fromHtml(mCtx.getString(R.string.history_item_level, winnerLevel)));
            viewHolder._winnerJoinDate.setText(Html.fromHtml(mCtx.getString(R.string.history_item_joined, winnerJoinDate)));
            viewHolder._winnerTotalSweepstakes.setText(Html.fromHtml(mCtx.getString(R.string.history_item_total_sweepstake, winnerTotalSweepstake)));
        } else {
            // INVISIBLE instead of GONE keeps the space, so row height does not change between
            // rows with and without a winner.
            viewHolder._winnerName.setVisibility(View.INVISIBLE);
            viewHolder._winnerLevel.setVisibility(View.INVISIBLE);
            viewHolder._winnerJoinDate.setVisibility(View.INVISIBLE);
            viewHolder._winnerTotalSweepstakes.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Appends to the shared backing list and refreshes the list view, for loading further pages.
     */
    public void addToSweepstakeList(List<SweepstakePOJO> sweepstakeList) {
        mSweepstakes.addAll(sweepstakeList);
        notifyDataSetChanged();
    }

    /**
     * Caches child views so recycled rows skip findViewById. _isWinner is rewritten on every bind.
     */
    static class ViewHolder {
        protected RelativeLayout _mainLayout;
        protected TextView _date;
        protected TextView _title;
        protected TextView _tickets;
        protected ImageView _bc;
        protected NetworkImageView _prizeImage;
        protected TextView _winnerName;
        protected TextView _winnerLevel;
        protected TextView _winnerJoinDate;
        protected TextView _winnerTotalSweepstakes;
        protected TextView _participants;
        protected boolean _isWinner;
    }

}
