/*
 * Shows an alert built from a custom layout that asks the user to turn on location, with enable
 * and skip buttons and a do-not-show-again check box. Button clicks go to the listener given
 * through setPositiveClickListener. The check box writes the preference that
 * CurrentLocationFragment reads before it opens this dialog.
 */
package com.daltara.app.ui.photo.location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.daltara.app.R;
import com.daltara.app.utils.Prefs;

public class TurnOnLocationDialog extends DialogFragment {

    public static final String TAG = TurnOnLocationDialog.class.getSimpleName();
    private OnDialogClickListener mOnDialogClickListener;

    /**
     * Callbacks for the two buttons. As with any alert button, the dialog closes after either one.
     */
    public interface OnDialogClickListener {
        void onDialogTurnLocationClick();

        void onDialogSkipClick();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getCustomView();
        builder.setView(view);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // With no listener set, either button only closes the dialog.
                if (mOnDialogClickListener != null) {
                    mOnDialogClickListener.onDialogTurnLocationClick();
                }
            }
        });
        builder.setNegativeButton(R.string.skip_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (mOnDialogClickListener != null) {
                    mOnDialogClickListener.onDialogSkipClick();
                }
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    private View getCustomView() {
        // Inflated with a null parent because AlertDialog.Builder attaches the view itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_turn_on_location, null);
        CheckBox checkBoxDoNotShowAgain = (CheckBox) view.findViewById(R.id.check_box_do_not_show);
        checkBoxDoNotShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written on every toggle, before any button is pressed, and
                // stores the inverse. Checked means stop showing, and unchecking again restores
                // true. Closing the dialog does not undo the write.
                Prefs.setBooleanProperty(getActivity(), R.string.key_need_location_dialog, !isChecked);
            }
        });
        return view;
    }

    /**
     * Despite its name, the listener set here receives both the enable and the skip clicks.
     */
    public void setPositiveClickListener(OnDialogClickListener onDialogClickListener) {
        mOnDialogClickListener = onDialogClickListener;
    }
}
