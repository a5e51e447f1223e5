package ca.lanrotra.carlo.apkdownloader.presentation;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import ca.lanrotra.carlo.apkdownloader.R;

/**
 * About activity that displays an HTML page with information about the application.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Go to the previous activity when pressing on the navigation button
        onBackPressed();

        // Returning true reports the up navigation as handled.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ActionBar actionBar = this.getSupportActionBar();

        // Configure the action bar
        if (actionBar != null) {
            actionBar.setTitle(R.string.about);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        TextView aboutTextView = findViewById(R.id.aboutTextView);
        String aboutText = this.getString(R.string.about_page);

        // Html.fromHtml(String, int) exists only from API 24 (N). Older devices need the
        // single-argument form. FROM_HTML_MODE_LEGACY keeps the same rendering on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            aboutTextView.setText(
                    Html.fromHtml(aboutText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            aboutTextView.setText(Html.fromHtml(aboutText));
        }
    }
}
