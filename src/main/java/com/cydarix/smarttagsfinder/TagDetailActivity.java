/*
 * Shows a tag's name and description taken from the "tag_name" and "tag_description" extras of the
 * launching intent, and the connect button sends whatever those two views currently show to
 * SmartTagsActivity under the same keys. initViews must run before displayTagDetails and
 * setupButtonClick, which both use its fields.
 */
package com.cydarix.smarttagsfinder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TagDetailActivity extends AppCompatActivity {

    private TextView tagNameDetail;
    private TextView tagDescriptionDetail;
    private Button buttonConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_detail);

        initViews();
        displayTagDetails();
        setupActionBar();
        setupButtonClick();
    }

    private void initViews() {
        tagNameDetail = findViewById(R.id.tagNameDetail);
        tagDescriptionDetail = findViewById(R.id.tagDescriptionDetail);
        buttonConnect = findViewById(R.id.buttonConnect);
    }

    private void setupButtonClick() {
        buttonConnect.setOnClickListener(v -> {
            Intent intent = new Intent(TagDetailActivity.this, SmartTagsActivity.class);
            // Reads the displayed text, so a missing extra forwards the layout's own text instead
            // of null.
            intent.putExtra("tag_name", tagNameDetail.getText().toString());
            intent.putExtra("tag_description", tagDescriptionDetail.getText().toString());

            startActivity(intent);
        });
    }

    private void displayTagDetails() {
        Intent intent = getIntent();
        if (intent != null) {
            String tagName = intent.getStringExtra("tag_name");
            String tagDescription = intent.getStringExtra("tag_description");

            // A missing extra leaves the view's layout text untouched.
            if (tagName != null) {
                tagNameDetail.setText(tagName);
            }

            if (tagDescription != null) {
                tagDescriptionDetail.setText(tagDescription);
            }
        }
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action-bar up arrow behave like back; returning true marks it handled.
        onBackPressed();
        return true;
    }
}
