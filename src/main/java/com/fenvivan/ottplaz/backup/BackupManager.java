package com.fenvivan.ottplaz.backup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.fenvivan.R;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.epg.EpgSource;
import com.fenvivan.ottplaz.playlists.Playlist;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.PlayerManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.InvalidClassException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Provides backup and restore operations.
 */
public class BackupManager {

    /**
     * Creates backup file name with a timestamp.
     *
     * @return backup file name
     */
    public static String createBackupFileName() {
        return AppUtils.decapitalize("Televizo").concat("_")
                .concat(AppUtils.formatIsoDate(AppUtils.nowSeconds()))
                .concat(".backup");
    }

    /**
     * Checks if backup was restored.
     *
     * @param context context instance
     * @return is backup restored
     */
    public static boolean isBackupRestored(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp == null || sp.getBoolean("BackupRestored", false);
    }

    /**
     * Restores backup files from an archive file.
     *
     * @param activity activity instance
     * @param path     path to the backup file
     */
    public static void restoreBackup(Activity activity, Uri path) {
        setBackupRestored(activity, false);
        PlayerManager.reset();
        extractBackupArchive(activity, path);
    }

    /**
     * Reads an EPG sources data from binary file.
     *
     * @param path path to the EPG sources binary file
     * @return list of EPG sources or null if failed
     */
    private static List<EpgSource> readEpgSources(String path) {
        File sourceFile = new File(path);
        List<EpgSource> epgSources = null;
        try (ObjectInputStream inputStream = openDataInputStream(sourceFile)) {
            epgSources = (List<EpgSource>) inputStream.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return epgSources;
    }

    /**
     * Reads a playlists data from binary file.
     *
     * @param path path to the playlists binary file
     * @return list of playlists or null if failed
     */
    private static List<Playlist> readPlaylists(String path) {
        File sourceFile = new File(path);
        List<Playlist> playlists = null;
        try (ObjectInputStream inputStream = openDataInputStream(sourceFile)) {
            playlists = (List<Playlist>) inputStream.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return playlists;
    }

    /**
     * Opens an object stream that only resolves collection, core language and app data classes.
     *
     * @param file binary file to read
     * @return object input stream
     * @throws IOException if the file cannot be opened
     */
    private static ObjectInputStream openDataInputStream(File file) throws IOException {
        return new ObjectInputStream(new FileInputStream(file)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                while (name.startsWith("[")) {
                    name = name.substring(1);
                }
                if (name.startsWith("L") && name.endsWith(";")) {
                    name = name.substring(1, name.length() - 1);
                } else if (name.length() == 1 && !name.equals(desc.getName())) {
                    return super.resolveClass(desc);
                }
                boolean allowed = (name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0)
                        || name.startsWith("java.util.")
                        || name.startsWith("com.fenvivan.");
                if (!allowed) {
                    throw new InvalidClassException(desc.getName());
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Creates a new backup file from app data and writes it to a file system.
     *
     * @param context context instance
     * @param path    destination path of the backup file
     */
    public static void createBackup(Context context, Uri path) {
        List<Backup> backups = new ArrayList<>();

        // Handle EPG Database data
        List<EpgSource> epgSources = EpgDatabase.getInstance(context).getEpgSourceDao().getAllSources();
        if (epgSources != null && !epgSources.isEmpty()) {
            File epgBinary = writeObjectToFile(context, System.currentTimeMillis() + "_epgsourcesdata", epgSources);
            backups.add(new Backup(epgBinary.getAbsolutePath(), "EPG_DATABASE"));
        }

        // Handle Playlist Database data
        List<Playlist> playlists = PlaylistDatabase.getInstance(context).getPlaylistDao().getAllEnabled();
        if (playlists != null && !playlists.isEmpty()) {
            File playlistsBinary = writeObjectToFile(context, System.currentTimeMillis() + "_playlistsdata", playlists);
            backups.add(new Backup(playlistsBinary.getAbsolutePath(), "PLAYLIST_DATABASE"));

            // Handle playlist files of the Playlist Database data.
            for (Playlist playlist : playlists) {
                File playlistFile = AppUtils.getFilesDirFile(playlist.getSource(), context, false);
                if (playlistFile.canRead()) {
                    backups.add(new Backup(playlistFile.getAbsolutePath(), "PLAYLIST"));
                }
            }
        }

        // Handle MMKV data
        String dataPathMmkv = File.separator + "mmkv" + File.separator;
        String mmkvPath = AppUtils.getFilesDirPath(context, dataPathMmkv, true);
        backups.add(new Backup(mmkvPath + "mmkv.default", "MMKV"));
        backups.add(new Backup(mmkvPath + "mmkv.default.crc", "MMKV"));
        backups.add(new Backup(mmkvPath + "Blocked", "MMKV"));
        backups.add(new Backup(mmkvPath + "Blocked.crc", "MMKV"));
        backups.add(new Backup(mmkvPath + "ChannelViewMode_v2", "MMKV"));
        backups.add(new Backup(mmkvPath + "ChannelViewMode_v2.crc", "MMKV"));
        backups.add(new Backup(mmkvPath + "Favourites", "MMKV"));
        backups.add(new Backup(mmkvPath + "Favourites.crc", "MMKV"));
        backups.add(new Backup(mmkvPath + "GroupsInMemory", "MMKV"));
        backups.add(new Backup(mmkvPath + "GroupsInMemory.crc", "MMKV"));
        backups.add(new Backup(mmkvPath + "ManualSortIds", "MMKV"));
        backups.add(new Backup(mmkvPath + "ManualSortIds.crc", "MMKV"));
        backups.add(new Backup(mmkvPath + "MinutesWatched", "MMKV"));
        backups.add(new Backup(mmkvPath + "MinutesWatched.crc", "MMKV"));
        backups.add(new Backup(mmkvPath + "RendererMode", "MMKV"));
        backups.add(new Backup(mmkvPath + "RendererMode.crc", "MMKV"));
        backups.add(new Backup(mmkvPath + "VideoScalingMode_v2", "MMKV"));
        backups.add(new Backup(mmkvPath + "VideoScalingMode_v2.crc", "MMKV"));
        backups.add(new Backup(mmkvPath + "SharedPreferences", "MMKV"));
        backups.add(new Backup(mmkvPath + "SharedPreferences.crc", "MMKV"));

        // Creates the backup zip file
        writeBackupArchive(context, backups, path);
    }

    /**
     * Helper method to mark backup as restored or not restored.
     *
     * @param context  context instance
     * @param restored is backup restored
     */
    @SuppressLint("ApplySharedPref")
    public static void setBackupRestored(Context context, boolean restored) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            sp.edit()
                    .putBoolean("BackupRestored", restored)
                    .commit();
        }
    }

    /**
     * Extracts backup archive into a corresponding folder.
     *
     * @param context context instance
     */
    private static void extractBackupArchive(Context context, Uri sourcePath) {
        try {
            // Every entry is checked before anything is deleted, so a file that is not a backup
            // leaves the data as it was.
            ZipInputStream checkStream = new ZipInputStream(context.getContentResolver().openInputStream(sourcePath));
            ZipEntry checkEntry;
            boolean hasEntries = false;
            while ((checkEntry = checkStream.getNextEntry()) != null) {
                if (!isBackupEntry(checkEntry)) {
                    checkStream.close();
                    throw new IOException("12006");
                }
                hasEntries = true;
            }
            checkStream.close();
            if (!hasEntries) {
                throw new IOException("12006");
            }

            ZipInputStream inputStream = new ZipInputStream(context.getContentResolver().openInputStream(sourcePath));
            ZipEntry zipInputEntry;
            byte[] buffer = new byte[8192];
            boolean databasesDeleted = false;
            while ((zipInputEntry = inputStream.getNextEntry()) != null) {
                // Keep only the last path segment so entries cannot escape the target folder
                String filename = new File(zipInputEntry.getName()).getName();
                String validation = new String(zipInputEntry.getExtra(), StandardCharsets.UTF_8);

                // Clear the databases if they were not cleared yet
                if (!databasesDeleted) {
                    EpgDatabase.closeDatabase();
                    context.deleteDatabase("epg-data");
                    PlaylistDatabase.closeDatabase();
                    context.deleteDatabase("playlist-data");
                    databasesDeleted = true;
                }

                String extractPath = "";
                switch (validation) {
                    case "EPG_DATABASE":
                    case "PLAYLIST_DATABASE":
                        extractPath = AppUtils.getFilesDirPath(context, "", true) + File.separator;
                        break;
                    case "PLAYLIST":
                        extractPath = AppUtils.getFilesDirPath(context, "", false) + File.separator;
                        break;
                    case "MMKV":
                        extractPath = AppUtils.getFilesDirPath(context, "", true) + File.separator + "mmkv" + File.separator;
                        break;
                }

                FileOutputStream outputStream = new FileOutputStream(extractPath + filename);
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                inputStream.closeEntry();
                outputStream.flush();
                outputStream.close();

                // Load EPG sources data to DB
                if (filename.contains("_epgsourcesdata")) {
                    List<EpgSource> list = readEpgSources(extractPath + filename);
                    EpgDatabase.getInstance(context).getEpgSourceDao().insertAll(list);
                    EpgDatabase.getInstance(context).getEpgSourceDao().resetLastUpdated();
                }

                // Load playlist data to DB
                if (filename.contains("_playlistsdata")) {
                    List<Playlist> list = readPlaylists(extractPath + filename);
                    PlaylistDatabase.getInstance(context).getPlaylistDao().insertAll(list);
                    PlaylistDatabase.getInstance(context).getPlaylistDao().resetLastUpdated();
                }
            }
            inputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Checks the validation information that tells a backup archive's entry, kept in its extra field.
     */
    private static boolean isBackupEntry(ZipEntry entry) {
        if (entry.getExtra() == null) {
            return false;
        }
        String validation = new String(entry.getExtra(), StandardCharsets.UTF_8);
        return validation.equals("EPG_DATABASE") ||
                validation.equals("PLAYLIST_DATABASE") ||
                validation.equals("PLAYLIST") ||
                validation.equals("MMKV");
    }

    /**
     * Writes a temporary EPG sources or playlists list object to the file in a file system.
     *
     * @param context context instance
     * @param name    name of the file
     * @param object  object to write
     * @return written file
     */
    private static File writeObjectToFile(Context context, String name, Object object) {
        File file = AppUtils.getFilesDirFile(name, context, true);
        try (ObjectOutput output = new ObjectOutputStream(new FileOutputStream(file))) {
            output.writeObject(object);
        } catch (Exception ex) {
            ex.printStackTrace();
            file.delete();
            AppUtils.showToastOnMainThread(context, context.getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT);
        }
        return file;
    }

    /**
     * Writes backup zip file to a file system. Files that cannot be read are skipped.
     *
     * @param context context instance
     * @param files   list of files to add to the zip archive
     * @param path    path to place zip archive
     */
    private static void writeBackupArchive(Context context, List<Backup> files, Uri path) {
        ZipOutputStream backupZipFile;
        byte[] buffer;
        try {
            if (path != null) {
                backupZipFile = new ZipOutputStream(new BufferedOutputStream(context.getContentResolver().openOutputStream(path)));
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, BackupManager.createBackupFileName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "*/*");
                Uri externalContentUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Uri fileContentUri = context.getContentResolver().insert(externalContentUri, values);
                backupZipFile = new ZipOutputStream(new BufferedOutputStream(context.getContentResolver().openOutputStream(fileContentUri)));
            } else {
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                String filePath = folder.getAbsolutePath() + File.separator + BackupManager.createBackupFileName();
                FileOutputStream outputStream = new FileOutputStream(filePath);
                backupZipFile = new ZipOutputStream(new BufferedOutputStream(outputStream));
            }

            buffer = new byte[8192];
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast(context, context.getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT);
            return;
        }

        try {
            ZipEntry entry;

            for (Backup backupFile : files) {
                try (FileInputStream fileInputStream = new FileInputStream(backupFile.getFilePath());
                     BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 8192)) {
                    String filePath = backupFile.getFilePath();
                    String validation = backupFile.getValidation();
                    entry = new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1));
                    switch (validation) {
                        case "EPG_DATABASE":
                            entry.setExtra("EPG_DATABASE".getBytes(StandardCharsets.UTF_8));
                            break;
                        case "PLAYLIST_DATABASE":
                            entry.setExtra("PLAYLIST_DATABASE".getBytes(StandardCharsets.UTF_8));
                            break;
                        case "PLAYLIST":
                            entry.setExtra("PLAYLIST".getBytes(StandardCharsets.UTF_8));
                            break;
                        case "MMKV":
                            entry.setExtra("MMKV".getBytes(StandardCharsets.UTF_8));
                            break;
                    }

                    backupZipFile.putNextEntry(entry);
                    int bytesRead;
                    while ((bytesRead = bufferedInputStream.read(buffer)) != -1) {
                        backupZipFile.write(buffer, 0, bytesRead);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            backupZipFile.flush();
            backupZipFile.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast(context, context.getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT);
        }
    }
}
