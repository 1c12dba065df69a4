/*
 * Binds a RealmList of BSItem entries into RecyclerView rows. Each row shows a description, a
 * two-decimal total, a coin label for items that have a barcode, and a pointer image on one
 * selected row. The selection is a single selectedPosition shared by the adapter and its view
 * holders. A row tap stores the tapped position, tells the registered listener and redraws every
 * row, while setSelectedPosition lets outside code set it without a redraw. Text colors and the
 * pointer drawable depend on both the selection and whether the item has a barcode.
 */
package com.daltara.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltara.app.R;
import com.daltara.app.model.json.Settings;
import com.daltara.app.model.realm.BSItem;
import com.daltara.app.utils.Preferences;

import io.realm.RealmList;

import java.text.DecimalFormat;

public class BSItemAdapter extends RecyclerView.Adapter<BSItemAdapter.BSItemViewHolder> {

    /**
     * Static, so every adapter instance shares it; the pattern always prints two decimals, so a
     * total of 3.5 renders as 3.50.
     */
    private static final DecimalFormat precision = new DecimalFormat("0.00");

    private RealmList<BSItem> itemsList;
    private ItemClickListener clickListener;
    private Context context;
    /**
     * -1 matches no adapter position, so no row starts out selected; onBindViewHolder compares
     * each bound position against this value.
     */
    private int selectedPosition = -1;


    public BSItemAdapter(RealmList<BSItem> itemsList, Context context) {
        this.itemsList = itemsList;
        this.context = context;
    }

    @Override
    public BSItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bsreceipt, parent, false);
        return new BSItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BSItemViewHolder bsItemViewHolder, final int position) {
        final BSItem bsItem = itemsList.get(position);
        bsItemViewHolder.desc.setText(bsItem.getDesc());
        bsItemViewHolder.total.setText(precision.format(bsItem.getTotal()));
        // The coin label shows only when the barcode is non-null; an empty-string barcode still
        // counts as present here and in the color choice below.
        bsItemViewHolder.goldCoin.setVisibility(bsItem.getBarcode() != null ? View.VISIBLE : View.GONE);

        // Rows are recycled, so unselected rows must be set back to the normal typeface and an
        // INVISIBLE pointer, or a reused view would keep an earlier row's bold style; INVISIBLE
        // keeps the pointer's space so the row layout does not shift.
        bsItemViewHolder.desc.setTypeface(null, selectedPosition == position ? Typeface.BOLD : Typeface.NORMAL);
        bsItemViewHolder.total.setTypeface(null, selectedPosition == position ? Typeface.BOLD : Typeface.NORMAL);
        bsItemViewHolder.selected.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);

        boolean isWithBarcode = bsItem.getBarcode() != null;
        boolean isSelected = selectedPosition == position;

        int textColor = getTextColor(isSelected, isWithBarcode);
        bsItemViewHolder.desc.setTextColor(ContextCompat.getColor(context, textColor));
        bsItemViewHolder.total.setTextColor(ContextCompat.getColor(context, textColor));
        // The pointer background is set only for the selected row, since other rows hide the
        // pointer: gold for barcode items, blue otherwise.
        if (isSelected) {
            bsItemViewHolder.selected.setBackgroundResource(isWithBarcode ? R.drawable.gold_pointer : R.drawable.blue_pointer);
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public class BSItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView desc;
        public TextView total;
        public TextView goldCoin;
        public ImageView selected;

        public BSItemViewHolder(View itemView) {
            super(itemView);
            desc = (TextView) itemView.findViewById(R.id.txt_item_scanner_name);
            total = (TextView) itemView.findViewById(R.id.txt_item_scanner_total);
            goldCoin = (TextView) itemView.findViewById(R.id.img_item_scanner_coin);
            selected = (ImageView) itemView.findViewById(R.id.img_item_scanner_pointer);

            // The coin label text comes from stored settings and is set once when the holder is
            // created, not on each bind, so every row shows the same value.
            Preferences preferences = Preferences.getInstance(context);
            Settings settings = preferences.get(R.string.pref_settings, Settings.class);
            goldCoin.setText(String.valueOf(settings.getCoinMenu().getBarcode()));

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Until setClickListener supplies a listener, taps do nothing, not even change the
            // selection.
            if (clickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a layout is
                // pending; storing that clears the selection, since no row matches -1.
                final int currentPosition = getAdapterPosition();
                selectedPosition = currentPosition;
                clickListener.onItemClick(v, currentPosition);
                // Redraws every row so the previously selected one loses its bold text, color and
                // pointer.
                notifyDataSetChanged();
            }
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        public void onItemClick(View v, int position);
    }

    /**
     * Barcode items stay gold whether selected or not; other items are light blue when selected
     * and black otherwise. For example, a selected item without a barcode gives light_blue_bs, and
     * an unselected item with a barcode keeps gold_bs.
     */
    private int getTextColor(boolean isSelected, boolean isWithBarcode) {
        int defaultResId = R.color.gold_bs;
        if (isSelected) {
            defaultResId = !isWithBarcode ? R.color.light_blue_bs : defaultResId;
        } else {
            defaultResId = !isWithBarcode ? R.color.black : defaultResId;
        }
        return defaultResId;
    }

    /**
     * Changes the selection without notifying the adapter, so visible rows only reflect it on
     * their next bind or after the caller triggers a refresh.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
