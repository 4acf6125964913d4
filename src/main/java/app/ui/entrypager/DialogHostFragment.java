package app.ui.entrypager;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A dialog fragment whose dialog has a cancel button that closes it (DismissClickListener). */
public class DialogHostFragment extends DialogFragment {
    public Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        buildDialog(builder);
        builder.setNegativeButton(android.R.string.cancel, new DismissClickListener(this));
        dialog = builder.create();
        return dialog;
    }

    /** The dialog's title and content. */
    public void buildDialog(AlertDialog.Builder builder) {
    }
}
