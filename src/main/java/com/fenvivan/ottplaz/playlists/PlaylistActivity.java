package com.fenvivan.ottplaz.playlists;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseActivity;
import com.fenvivan.ottplaz.dialogs.ActionDialog;

// Used for controlling toolbar and dropdown menu interactions.
public class PlaylistActivity extends BaseActivity implements ActionDialog.ActionListener {

    // Called when the activity is starting.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        setupToolbar();
    }

    // Creates toolbar items.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_item, menu);
        return true;
    }

    // Shows the playlist type dialog when the add button is selected.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_button) {
            // The dialog's two buttons are labelled in onButtonsReady and handled by onFirstClick
            // and onSecondClick.
            new ActionDialog(true)
                    .show(getSupportFragmentManager(), null);
        }
        // The base implementation still runs for add_button, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    // Initializes and handles the onClick event for toolbar BackButton.
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.playlist_toolbar);
        setSupportActionBar(toolbar);
        // The navigation icon behaves exactly like the back button.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    // Calls on toolbar navigation onClick event.
    private void onNavigationClick(View view) {
        onBackPressed();
    }

    // Opens SrcPlaylistActivity on item click.
    @Override
    public void onFirstClick(DialogFragment dialog) {
        // The dialog argument is not used here. The two buttons differ only in the activity they
        // start.
        startActivity(new Intent(this, SrcPlaylistActivity.class));
    }

    // Opens XCPlaylistActivity on item click.
    @Override
    public void onSecondClick(DialogFragment dialog) {
        startActivity(new Intent(this, XCPlaylistActivity.class));
    }

    // Sets dialog button titles.
    @Override
    public void onButtonsReady(Button flatButtonFirst, Button flatButtonSecond) {
        // The first button pairs with onFirstClick and SrcPlaylistActivity. The second pairs with
        // onSecondClick and XCPlaylistActivity.
        flatButtonFirst.setText(R.string.playlist_create_m3u8);
        flatButtonSecond.setText(R.string.playlist_create_xc);
    }

}
