/*
 * Unpacks a zip file into a folder, checking that no entry escapes that folder, and prunes files
 * from a folder tree by age.
 */
package com.torvetec.module.figureedit.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * Unzips every file of the zip into destDir, keeping the entries' paths. An entry that would
     * land outside destDir fails the unzip.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        // The trailing separator stops a sibling such as /x/m2 from passing a prefix check for
        // /x/m; an entry like ../m2/a resolves to /x/m2/a and is rejected.
        String destPath = dest.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName());
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    // Entries before the bad one have already been written when this throws.
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here because a zip may list a file without a separate
                // entry for its folder.
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * Deletes the files under path last modified more than maxAge ms ago.
     */
    public static void deleteOldFiles(String path, long maxAge) {
        File[] files = new File(path).listFiles();
        // A missing path or a plain file lists as null and is left alone.
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (file.isDirectory()) {
                // Recurses into folders; the folders themselves are never deleted, only the files
                // in them.
                deleteOldFiles(file.getPath(), maxAge);
            } else if (now - file.lastModified() > maxAge) {
                file.delete();
            }
        }
    }
}
