/*
 * Stream source: open creates a stream and may throw IOException, close releases it without
 * declaring a checked exception, and getPath reports the path it stands for.
 */
package net.garrimex.go2global.base.util.luban;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {

    InputStream open() throws IOException;

    void close();

    String getPath();
}
