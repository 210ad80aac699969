package org.velbenia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * FileUtils
 * 
 */
public final class FileUtils {

    /**
     * FileUtils
     */
    private FileUtils() {
    }

    /**
     * @param path
     * @param text
     * @throws IOException
     */
    public final static void saveFile(String path, String text)
            throws IOException {
        // The overloads without a charset default to UTF-8.
        saveFile(new File(path), text, "UTF-8");
    }

    /**
     * @param path
     * @param text
     * @param charset
     * @throws IOException
     */
    public final static void saveFile(String path, String text, String charset)
            throws IOException {
        saveFile(new File(path), text, charset);
    }

    /**
     * @param file
     * @param text
     * @throws IOException
     */
    public final static void saveFile(File file, String text)
            throws IOException {
        saveFile(file, text, "UTF-8");
    }

    /**
     * @param file
     * @param text
     * @param charset
     * @throws IOException
     */
    public final static void saveFile(File file, String text, String charset)
            throws IOException {
        saveFile(file, text.getBytes(charset));
    }

    /**
     * @param file
     * @param content
     * @throws IOException
     */
    public final static File saveFile(File file, byte[] content)
            throws IOException {
        // Parent directories are created before createNewFile, which fails when they are missing.
        if (!file.exists()) {
            FileUtils.createDir(file);
            file.createNewFile();
        }
        // Append is false, so any existing content is replaced entirely.
        final FileOutputStream out = new FileOutputStream(file, false);
        try {
            out.write(content);
            // The stream is closed in finally whether or not the write succeeds.
            return file;
        } finally {
            out.close();
        }
    }
    
    /**
     * @param file
     * @param content
     * @throws IOException
     */
    public final static File saveFile(String file, byte[] content)
            throws IOException {
        return saveFile(new File(file), content);
    }

    /**
     * @param path
     * @return
     */
    public final static File createDir(String path) {
        File dir = new File(path);
        createDir(dir);
        return dir;
    }

    /**
     * @param dir
     * @return
     */
    public final static File createDir(File dir) {
        // A path that does not exist is never a directory, so in practice only the parent
        // directories are created here and the path itself is left to the caller.
        if (dir != null && !dir.exists()) {
            if (dir.isDirectory())
                dir.mkdirs();
            else if(dir.getParentFile()!=null)
                dir.getParentFile().mkdirs();
            return dir;
        }
        return dir;
    }

    /**
     * read text from the specified file.
     * 
     * @param file
     * @return
     * @throws IOException
     */
    public final static String getText(File file) throws IOException {
        return getText(file, "UTF-8");
    }

    /**
     * @param file
     * @return
     * @throws IOException
     */
    public final static String getText(File file, String charset)
            throws IOException {
        final byte[] bytes = getBytes(file);
        // An empty file gives "". A leading byte order mark is skipped, so a UTF-8 file starting
        // with EF BB BF decodes from byte 3.
        return bytes == null ? null
                : (bytes.length == 0 ? ""
                        : new String(bytes, getBomOffset(bytes), bytes.length
                                - getBomOffset(bytes), charset));
    }

    /**
     * @param file
     * @return
     * @throws IOException
     */
    public final static String getText(String file) throws IOException {
        return getText(new File(file), "UTF-8");
    }

    /**
     * @param file
     * @return
     * @throws IOException
     */
    public final static String getText(String file, String charset)
            throws IOException {
        return getText(new File(file), charset);
    }

    /**
     * get BOM offset from byte[].
     * 
     * @param bytes
     * @return
     */
    public final static int getBomOffset(byte[] bytes) {
        // Order matters: the UTF-32 little-endian mark FF FE 00 00 begins with the UTF-16
        // little-endian mark FF FE, so the four-byte checks must come first.
        if (bytes.length >= 4 && bytes[0] == 0 && bytes[1] == 0
                && bytes[2] == (byte) 0xFE && bytes[3] == (byte) 0xFF)
            return 4; // UTF-32 big-endian byte order mark
        if (bytes.length >= 4 && bytes[0] == (byte) 0xFF
                && bytes[1] == (byte) 0xFE && bytes[2] == 0 && bytes[3] == 0)
            return 4; // UTF-32 little-endian byte order mark
        if (bytes.length >= 3 && bytes[0] == (byte) 0xEF
                && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF)
            return 3; // UTF-8 byte order mark
        if (bytes.length >= 2 && bytes[0] == (byte) 0xFE
                && bytes[1] == (byte) 0xFF)
            return 2; // UTF-16 big-endian byte order mark
        if (bytes.length >= 2 && bytes[0] == (byte) 0xFF
                && bytes[1] == (byte) 0xFE)
            return 2; // UTF-16 little-endian byte order mark
        // No recognised mark, so decoding starts at byte 0.
        return 0;
    }

    /**
     * @param file
     * @return
     * @throws IOException
     */
    public final static byte[] getBytes(File file) throws IOException {
        final FileInputStream fins = new FileInputStream(file);
        try {
            final FileChannel fc = fins.getChannel();
            try {
                // Buffer length comes from file.length() at call time, and the whole backing array
                // is returned.
                final ByteBuffer bb = ByteBuffer.allocate((int) file.length());
                fc.read(bb);
                return bb.array();
            } finally {
                // Channel and stream are closed in nested finally blocks, so both are released
                // even if the read throws.
                fc.close();
            }
        } finally {
            fins.close();
        }
    }

    /**
     * @param file
     * @return
     * @throws IOException
     */
    public final static byte[] getBytes(String file) throws IOException {
        return getBytes(new File(file));
    }
}
