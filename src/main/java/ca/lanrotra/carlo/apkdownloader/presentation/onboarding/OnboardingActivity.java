package ca.lanrotra.carlo.apkdownloader.presentation.onboarding;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ca.lanrotra.carlo.apkdownloader.R;

import preferences.PreferenceHelper;

/**
 * Shown on the first launch: tells what the app does until the user dismisses it.
 */
public class OnboardingActivity extends AppCompatActivity {

    /**
     * Stores that onboarding was seen, then closes it.
     */
    private void onDoneClicked() {
        new PreferenceHelper().setBoolean(this, R.string.pref_show_onboarding, false);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        findViewById(R.id.onboardingDoneButton).setOnClickListener(view -> onDoneClicked());
    }
}
