/*
 * Copies an input stream into a file by passing the file's parent folder path and its name to
 * FileUtils.writeToFile, and turns that call's null result into an IOException.
 */
package com.zenrinor.launcher.util.io;

import com.zenrinor.launcher.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * copies a bundled asset's stream to a file
 */
public class AssetCopier {

    /**
     * writes the stream to the file, making its folder when missing, and closes the stream
     */
    public static void copyToFile(File file, InputStream in) throws IOException {
        if (FileUtils.writeToFile(in, file.getParent(), file.getName()) == null) {
            throw new IOException("cannot write " + file);
        }
    }
}
