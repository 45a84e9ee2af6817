// Stand-in for libadb-android's stream (that library is not served here): one ADB stream through dadb.
package io.github.muntashirakon.adb;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AdbStream implements Closeable {
    private final dadb.AdbStream stream;

    public AdbStream(dadb.AdbStream stream) {
        this.stream = stream;
    }

    public InputStream openInputStream() {
        return stream.getSource().inputStream();
    }

    /** Each write is flushed into the stream. */
    public OutputStream openOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] data, int offset, int length) throws IOException {
                stream.getSink().write(data, offset, length);
                stream.getSink().flush();
            }
        };
    }

    @Override
    public void close() throws IOException {
        try {
            stream.close();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
