/*
 * Activity with no screen of its own that finishes at once and forwards the incoming intent,
 * unchanged except for its target class, to one of two screens. Intents that carry no URI scheme
 * are dropped.
 */
package com.fenvivan.ottplaz;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvivan.ottplaz.backup.BackupActivity;
import com.fenvivan.ottplaz.playlists.SrcPlaylistActivity;
import com.fenvivan.ottplaz.utils.AppUtils;

import org.apache.commons.io.FilenameUtils;

public class IntentFilterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only marks the activity to close, so the forwarding below still runs.
        finish();

        if (getIntent() != null &&
                getIntent().getScheme() != null) {

            String path = "";
            String extension = "";

            if (getIntent().getData() != null ) {
                path = getIntent().getData().getPath();
                // The extension comes from the URI path, for example "/files/list.m3u" gives
                // "m3u".
                extension = AppUtils.trimOrEmpty(FilenameUtils.getExtension(path));
            } else if (getIntent().getDataString() != null) {
                path = getIntent().getDataString();
                extension = AppUtils.trimOrEmpty(FilenameUtils.getExtension(path));
            }

            // Routing rule: an octet-stream MIME type, or an extension containing "backup" such as
            // "settings.backup", goes to BackupActivity. Anything else, including an intent whose
            // URI has no path, goes to SrcPlaylistActivity.
            if (AppUtils.trimOrEmpty(getIntent().getType()).equals("application/octet-stream") ||
                    extension.contains("backup")) {

                // setClass retargets the same intent, so its data, type and extras reach the new
                // activity.
                startActivity(getIntent().setClass(this, BackupActivity.class));

            } else {
                startActivity(getIntent().setClass(this, SrcPlaylistActivity.class));
            }
        }
    }
}
