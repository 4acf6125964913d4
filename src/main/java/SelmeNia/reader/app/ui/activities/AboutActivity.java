package SelmeNia.reader.app.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import core.app.common.AppSettings;
import app.ui.listener.AboutEmailClickListener;
import app.util.AppUtils;

import com.SelmeNia.app.R;

/**
 * Shows the app name and version, and a Contact entry that offers the contact addresses.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, getVersionName()));
        findViewById(R.id.about_contact).setOnClickListener(this);
    }

    /** The versionName of the installed package; "" when the package manager does not know it. */
    public String getVersionName() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onClick(View view) {
        showContactDialog();
    }

    /** One dialog entry per contact address (split on ";"); the chosen one gets a mail. */
    public void showContactDialog() {
        String[] emails = TextUtils.split(AppSettings.getContactEmail(), ";");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.nav_drawer_email);
        builder.setItems(emails, new AboutEmailClickListener(this, emails));
        builder.show();
    }
}
