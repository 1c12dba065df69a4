/*
 * Fills one day tile with its label, coin count and image by comparing its day number with
 * daysInRow; the inflated layout must contain txt_day, txt_coins and img_coins.
 */
package com.daltara.app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltara.app.R;

public class DayItemView extends RelativeLayout {

	public DayItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Days before daysInRow show the passed image and no amount. Days from daysInRow onward show
	 * coins and a day image.
	 */
	public void setDay(int day, int coins, int daysInRow) {
		TextView txtDay = (TextView) this.findViewById(R.id.txt_day);
		txtDay.setText("Day " + day);

		TextView txtCoins = (TextView) this.findViewById(R.id.txt_coins);
		ImageView imgCoins = (ImageView) this.findViewById(R.id.img_coins);

		// Only the tile whose day equals daysInRow switches to white text; no branch sets the
		// colour back.
		if (day == daysInRow) {
			txtDay.setTextColor(Color.WHITE);
			txtCoins.setTextColor(Color.WHITE);
		}

		if (day >= daysInRow) {
			txtCoins.setText(Integer.toString(coins));
			// Days 1 to 4 get their own image and any other day takes the day-five image. With
			// daysInRow 3, days 1 and 2 show the pass image, day 3 is white with coins, and day 7
			// shows coins with the day-five image.
			switch (day) {
				case 1:
					imgCoins.setImageResource(R.drawable.image_day_one);
					break;
				case 2:
					imgCoins.setImageResource(R.drawable.image_day_two);
					break;
				case 3:
					imgCoins.setImageResource(R.drawable.image_day_three);
					break;
				case 4:
					imgCoins.setImageResource(R.drawable.image_day_four);
					break;
				default:
					imgCoins.setImageResource(R.drawable.image_day_five);
					break;
			}
		} else {
			imgCoins.setImageResource(R.drawable.image_day_pass);
			txtCoins.setText("");
		}
	}
}
