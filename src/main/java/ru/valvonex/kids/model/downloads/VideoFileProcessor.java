/*
 * Rewrites a file in place so that 61 freshly generated SecureRandom bytes precede its original
 * contents. The prefixed copy is built in a sibling file with a "_tmp" suffix, and it replaces the
 * original only after the original has been deleted.
 */
package ru.valvonex.kids.model.downloads;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import ru.valvonex.framework.utils.L;

public class VideoFileProcessor {

    public static boolean processFile(File file) {
        SecureRandom secureRandom = new SecureRandom();
        // A new prefix is drawn on every call, so processing the same file twice stacks two
        // 61-byte prefixes.
        byte[] randomBytes = new byte[61];
        secureRandom.nextBytes(randomBytes);
        return createProcessedFile(file, randomBytes);
    }

    private static boolean createProcessedFile(File file, byte[] randomBytes) {
        boolean isCreated = false;
        File tempFile = null;
        try {
            tempFile = new File(file.getPath() + "_tmp");
            FileInputStream in = new FileInputStream(file);
            FileOutputStream out = new FileOutputStream(tempFile);

            byte[] buffer = new byte[8192];
            int len;
            out.write(randomBytes);
            while ( (len = in.read(buffer)) != -1){
                out.write(buffer, 0, len);
            }
            tryCloseStream(out);
            tryCloseStream(in);
            if (file.delete()) {// only once the original file is deleted, rename the tmp file in its place
                // Returns the rename result directly. If the delete fails, execution falls
                // through: the temp copy is removed and false is returned, leaving the original
                // file untouched.
                return tempFile.renameTo(file);
            }
        } catch (IOException e) {
            L.ee(e);
        }
        if (tempFile != null) {// remove the leftover temp file
            tempFile.delete();
        }
        return isCreated;
    }

    private static boolean tryCloseStream(Closeable closeable) {
        boolean isClosed = false;
        try {
            closeable.close();
            isClosed = true;
        } catch (Exception e) {
        }
        return isClosed;
    }
}
