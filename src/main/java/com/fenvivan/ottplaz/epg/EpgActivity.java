package com.fenvivan.ottplaz.epg;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseActivity;

// Lists the EPG sources (EpgFragment) and opens EpgSourceActivity to add one.
public class EpgActivity extends BaseActivity {

    // Called when the activity is starting.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);
        setupToolbar();
    }

    // Creates toolbar items.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_item, menu);
        return true;
    }

    // Opens an empty EpgSourceActivity when the add button is selected.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_button) {
            startActivity(new Intent(this, EpgSourceActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    // Initializes and handles the onClick event for toolbar BackButton.
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.epg_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    // Calls on toolbar navigation onClick event.
    private void onNavigationClick(View view) {
        onBackPressed();
    }
}
