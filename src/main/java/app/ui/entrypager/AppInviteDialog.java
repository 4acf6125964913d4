package app.ui.entrypager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;

import com.SelmeNia.app.R;

/**
 * Invites the user to share the app. Its arguments are the bundle from AppUtils.createShareBundle;
 * the Share button hands them to AppUtils.shareApp.
 */
public class AppInviteDialog extends DialogHostFragment implements DialogInterface.OnClickListener {

    @Override
    public void buildDialog(AlertDialog.Builder builder) {
        Bundle args = getArguments();
        String subject = args == null ? "" : args.getString(AppUtils.SHARE_SUBJECT, "");
        String message = args == null ? "" : args.getString(AppUtils.SHARE_MESSAGE, "");
        // Without a subject or a message, the dialog says what sharing does.
        builder.setTitle(TextUtils.isEmpty(subject) ? getString(R.string.nav_drawer_share) : subject);
        builder.setMessage(TextUtils.isEmpty(message) ? getString(R.string.app_invite_message) : message);
        builder.setPositiveButton(R.string.app_invite_share_button, this);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        AppUtils.shareApp(requireActivity(), getArguments());
    }
}
