package app.reader.core.ui.listener;

import SelmeNia.reader.app.ui.activities.BaseActivity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.SelmeNia.app.R;

/** A BaseActivity showing getLayoutResId(), whose toolbar is the action bar with an up arrow. */
public abstract class ThemedActivity extends BaseActivity {

    public abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
