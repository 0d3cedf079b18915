/*
 * Gives every player test the same start and finish. Each test object gets its own test server and
 * the application context when it is built. Before each test, the guide updater is released and
 * both databases are closed, so no state carries over from an earlier test. After each test, the
 * shared player is reset and the server is closed.
 */
package com.fenvivan.ottplaz.player;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.fenvivan.ottplaz.EpgUpdater;
import com.fenvivan.ottplaz.TestServer;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.utils.PlayerManager;

import org.junit.After;
import org.junit.Before;

/** What each player test starts from and leaves: its own server, closed databases, no player. */
abstract class PlayerScreenTest {

    final TestServer server = new TestServer();
    final Application app = ApplicationProvider.getApplicationContext();

    PlayerScreenTest() throws Exception {
    }

    @Before
    public void startClean() {
        EpgUpdater.release();
        EpgDatabase.closeDatabase();
        PlaylistDatabase.closeDatabase();
    }

    @After
    public void tearDown() {
        PlayerManager.reset();
        server.close();
    }
}
