/*
 * Moves bytes into files: copying a stream into a file, downloading a URL with HTTP GET into a
 * file, unpacking a zip stream or zip file into a directory, reading a stream as one string, and
 * emptying a directory. The URL download passes its response stream to the stream-to-directory
 * copy. The zip-file overload opens the file and hands it to the zip-stream method. Every method
 * catches its own I/O errors, prints them, and reports failure with a false or null result instead
 * of throwing.
 */
package com.tencent.connect.a;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class a {

    /**
     * Creates the directory if needed and replaces any existing destFile in it. The
     * try-with-resources closes both the caller's stream and the output, and true is returned only
     * after the whole stream has been copied.
     */
    public static boolean a(InputStream in, String path, String destFile) {
        boolean ret = false;
        //create dir if not exist
        File fPath = new File(path);
        if (!fPath.exists()) {
            fPath.mkdirs();
        }
        File fp = new File(path + File.separator + destFile);
        if (fp.exists()) {
            fp.delete();
        }
        try (in; FileOutputStream fo = new FileOutputStream(fp)) {
            int len = -1;
            byte[] buf = new byte[1024];
            while ((len = in.read(buf)) > 0) {
                fo.write(buf, 0, len);
            }
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Write the data from url to dest file.
     */
    public static boolean a(String url, String destPath, String destFile) {
        boolean ret = false;
        try {
            URL mUrl = new URL(url);
            // A 4xx or 5xx status makes getInputStream throw IOException, which yields false. A
            // successful response stream is closed by the stream overload.
            HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(mUrl.openConnection());
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Chaset", "UTF-8");
            InputStream inStream = conn.getInputStream();
            ret = a(inStream, destPath, destFile);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @param in InputStream.
     * @param dest File saved to.
     * @return true if succeeded.
     */
    public static boolean a(InputStream in, File dest) {
        boolean ret = false;
        try (in) {
            // An existing file is overwritten in place, and the parent directory must already
            // exist; otherwise FileOutputStream throws FileNotFoundException and false is
            // returned.
            if (!dest.exists()) {
                dest.createNewFile();
            }
            try (FileOutputStream fo = new FileOutputStream(dest)) {
                int len = -1;
                byte[] buf = new byte[1024];
                while ((len = in.read(buf)) != -1) {
                    fo.write(buf, 0, len);
                }
                fo.flush();
            }
            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean a(File src, File destPath) {
        boolean ret = false;
        try {
            // The stream is not closed here because b wraps it in a ZipInputStream, and that
            // wrapper's try-with-resources closes it.
            InputStream input = new FileInputStream(src);
            ret = b(input, destPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean b(InputStream src, File destPath) {
        boolean ret = false;
        try (ZipInputStream zip = new ZipInputStream(src)) {
            ZipEntry zipEntry = null;
            while ((zipEntry = zip.getNextEntry()) != null) {
                // Directory entries are skipped; directories are made from each file entry's
                // parent, so zips without directory entries still unpack.
                if (!zipEntry.isDirectory()) {
                    String fileName = zipEntry.getName();
                    File destFile = new File(destPath.getPath() + File.separator + fileName);
                    // skip entries that would land outside the target directory
                    String destRoot = destPath.getCanonicalPath() + File.separator;
                    // For example, an entry named ../x.js resolves to the parent of destPath,
                    // fails the prefix test, and is dropped without changing the result.
                    if (!destFile.getCanonicalPath().startsWith(destRoot)) {
                        continue;
                    }
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    if (!destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                    byte[] buf = new byte[1024];
                    int len = 0;
                    try (FileOutputStream fo = new FileOutputStream(destFile)) {
                        while ((len = zip.read(buf)) > 0) {
                            fo.write(buf, 0, len);
                        }
                    }
                    zip.closeEntry();
                }
            }
            // True means every entry was processed; an IOException midway leaves the files already
            // written in place and returns false.
            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String a(InputStream in) {
        String str = null;
        try {
            // Lines are joined with their line endings removed, so a stream holding a, newline, b
            // yields ab. An empty stream yields an empty string, and any exception yields null.
            InputStreamReader is = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(is);
            String readLine = "";
            str = "";

            while ((readLine = br.readLine()) != null) {
                str += readLine;
            }
        } catch (Exception e) {
            str = null;
            e.printStackTrace();
        }
        return str;
    }

    /**
     * @param path directory to clear up.
     * @return true if succeeded, false otherwise.
     */
    public static boolean a(String path) {
        // Only the contents are removed, never path itself; a path that is not a directory returns
        // true. The loop stops at the first entry that cannot be deleted, so the entries after it
        // remain.
        File f = new File(path);
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (File file : files) {
                // a subdirectory is cleared first, as only an empty one can be deleted
                if (file.isDirectory())
                    a(file.getPath());
                //if failed
                if (!file.delete()) {
                    return false;
                }
            }
        }
        return true;
    }

}
