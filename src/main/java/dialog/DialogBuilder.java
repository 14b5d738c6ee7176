package dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import volumebooster.sound.speaker.R;

/**
 * Asks the user to confirm the maximum level.
 */
public class DialogBuilder {

    private final Context context;
    private View.OnClickListener positiveClick;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setPositiveClick(View.OnClickListener listener) {
        positiveClick = listener;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.dialog_max_level)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (positiveClick != null) {
                        positiveClick.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .show();
    }
}
