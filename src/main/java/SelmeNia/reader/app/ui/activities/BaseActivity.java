/*
 * Base activity that sets preference defaults, starts the MoPub SDK once per process with one
 * mediated-network configuration and a consent listener, and handles the home and settings menu
 * items. Each resume calls AppUtils.handleResume. Each start initializes AppSettings and reads a
 * remote-config version; a value above 3 shows a non-cancelable dialog.
 */
package SelmeNia.reader.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import core.app.common.AppSettings;
import app.ui.listener.ConsentChangeListener;
import app.ui.listener.FinishActivityClickListener;
import app.ui.listener.OpenRepositoryClickListener;
import app.ui.listener.SdkInitListener;
import app.util.AppUtils;

import com.SelmeNia.app.R;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;

public class BaseActivity extends AppCompatActivity {
    public PersonalInfoManager personalInfoManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain false, the XML defaults are applied only the first time, so values the
        // user has already set are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        try {
            // Only the first activity to run before the SDK is initialized builds the
            // configuration; later activities skip the whole block, so their personalInfoManager
            // stays null.
            if (!MoPub.isSdkInitialized()) {

                HashMap<String, String> mediatedNetworkConfs = new HashMap<>();
                mediatedNetworkConfs.put("npa", "1");

                SdkConfiguration config = new SdkConfiguration
                        .Builder(AppSettings.getAdUnitId())
                        .withMediatedNetworkConfiguration(
                                GooglePlayServicesAdapterConfiguration.class.getName(),
                                mediatedNetworkConfs
                        )
                        .build();

                MoPub.initializeSdk(this, config, new SdkInitListener(this));

                // Check for any consent changes
                personalInfoManager = MoPub.getPersonalInformationManager();

                if (personalInfoManager != null) {
                    personalInfoManager.subscribeConsentStatusChangeListener(new ConsentChangeListener(this));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();

        // Home acts as back and the item is consumed; unknown items go to the superclass.
        if (itemID == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemID == R.id.menu_settings) {
            try {
                startActivity(new Intent(this, SettingsActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.handleResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Runs on every start, before the remote-config read.
            AppSettings.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays at 1 when the remote-config read throws, which is below the threshold, so no
        // dialog appears.
        long version = 1;

        try {
            version = FirebaseRemoteConfig.getInstance().getLong("app_version_code");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The long is cast to int and compared with 3, so 4 or more shows the dialog. Because it
        // cannot be cancelled, it stays until one of its two buttons is pressed.
        if ((int) version > 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(R.string.dialog_new_version_title);
            builder.setMessage(R.string.dialog_new_version_message);
            builder.setNegativeButton(android.R.string.cancel, new FinishActivityClickListener(this));
            builder.setPositiveButton(R.string.dialog_new_version_download_button, new OpenRepositoryClickListener(this));
            builder.setCancelable(false);
            builder.show();
        }
    }
}
