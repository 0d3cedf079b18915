package com.fenvivan.ottplaz.backup;

import lombok.Data;
import lombok.NonNull;

/**
 * Represents a single backup file.
 */
@Data
public class Backup {
    /**
     * Path to the backup file in a file system.
     */
    @NonNull
    private final String filePath;

    /**
     * Additional field to add identifying features of the file. Used in other classes for validation purposes to process
     * files differently.
     */
    private final String validation;
}
