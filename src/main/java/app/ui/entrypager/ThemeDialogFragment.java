package app.ui.entrypager;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.SelmeNia.app.R;

import java.util.Arrays;

/**
 * Lets the user pick the app theme. The picked value of R.array.theme_values is stored under
 * "theme_app"; MainActivity's ThemeChangeListener then recreates the activity.
 */
public class ThemeDialogFragment extends DialogHostFragment implements DialogInterface.OnClickListener {

    @Override
    public void buildDialog(AlertDialog.Builder builder) {
        String[] values = getResources().getStringArray(R.array.theme_values);
        String current = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("theme_app", "0");
        // An unknown stored value checks no item.
        int checkedIndex = Arrays.asList(values).indexOf(current);
        builder.setTitle(R.string.nav_drawer_style);
        builder.setSingleChoiceItems(R.array.theme_names, checkedIndex, this);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Context context = requireActivity();
        String[] values = getResources().getStringArray(R.array.theme_values);
        dismiss();
        // Storing the value that is already set changes nothing, so nothing is recreated.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("theme_app", values[which]).apply();
    }
}
