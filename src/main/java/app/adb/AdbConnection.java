/*
 * Holds the key, certificate and state files and the result listener for one ADB link, plus the
 * Dadb connection and stream once something opens them; closeQuietly tears both down.
 */
package app.adb;

import dadb.AdbStream;
import dadb.Dadb;

import java.io.File;

public final class AdbConnection {
    public final File keyFile;
    public final File certFile;
    public final File stateFile;
    public final ResultDispatcher listener;
    public Dadb dadb;
    public AdbStream stream;

    public AdbConnection(File keyFile, File certFile, File stateFile, ResultDispatcher listener) {
        this.keyFile = keyFile;
        this.certFile = certFile;
        this.stateFile = stateFile;
        this.listener = listener;
    }

    /**
     * Closes the stream before the connection, swallowing any failure from either. It then nulls
     * both, so a second call does nothing.
     */
    public final void closeQuietly() {
        try {
            if (stream != null) stream.close();
        } catch (Throwable ignored) {
        }
        try {
            if (dadb != null) dadb.close();
        } catch (Throwable ignored) {
        }
        stream = null;
        dadb = null;
    }
}
