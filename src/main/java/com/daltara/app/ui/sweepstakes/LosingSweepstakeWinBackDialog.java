/*
 * Shows how many coins the last spin won back, plays the win_back sound and closes itself 2000 ms
 * later through a Runnable posted on a Handler. The amount travels in the fragment arguments set
 * by getInstance. Dismissing the dialog removes the pending close, and onPause does the same
 * before dismissing.
 */
package com.daltara.app.ui.sweepstakes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltara.app.R;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.utils.AnimationSound;

public class LosingSweepstakeWinBackDialog extends DialogFragment{
    private final Handler mHandler = new Handler();

    public static final String TAG = LosingSweepstakeWinBackDialog.class.getSimpleName();
    /**
     * Stops the sound, then dismisses; the dismiss listener then removes this same callback, which
     * has already run.
     */
    private final Runnable mAutoClose = new Runnable() {
        @Override
        public void run() {
            mBackgroundSound.stopsound();
            LosingSweepstakeWinBackDialog.this.dismiss();
        }
    };

    private AnimationSound mBackgroundSound;


    /**
     * The amount goes into the arguments Bundle, which the fragment keeps if it is recreated, and
     * onCreateDialog reads it back by the same key.
     */
    public static LosingSweepstakeWinBackDialog getInstance(int winCoins){
        LosingSweepstakeWinBackDialog dialog = new LosingSweepstakeWinBackDialog();
        Bundle args = new Bundle();
        args.putInt("EXTRA_WIN_BACK_VALUE",winCoins);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MainActivity mainActivity = (MainActivity) getActivity();
        View view  = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_losing_win_back, null, false);
        int winBackValue = getArguments().getInt("EXTRA_WIN_BACK_VALUE");
        TextView winBackValueTV= (TextView) view.findViewById(R.id.tvdLosingWinBackValue);
        winBackValueTV.setText("" + winBackValue);
        Dialog dialog = new Dialog(mainActivity,R.style.DaltaraTheme_HalfTransparent);
        // requestFeature has to come before setContentView, which is why the content is set after
        // the window is set up.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mHandler.removeCallbacks(mAutoClose);
            }
        });
        mBackgroundSound = new AnimationSound(mainActivity,R.raw.win_back,false);
        mBackgroundSound.startsound();
        // The sound starts with the dialog, and mAutoClose ends both after 2000 ms unless onPause
        // or another dismiss gets there first.
        mHandler.postDelayed(mAutoClose, 2000);
        return dialog;
    }

    @Override
    public void onPause() {
        // Leaving the screen closes the dialog and stops its sound at once instead of keeping it
        // for later.
        mHandler.removeCallbacks(mAutoClose);
        mBackgroundSound.stopsound();
        dismiss();
        super.onPause();
    }
}
