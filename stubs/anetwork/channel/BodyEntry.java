// Stand-in for the channel layer's request body: its content type and the bytes it writes.
package anetwork.channel;

import java.io.IOException;
import java.io.OutputStream;

public interface BodyEntry {

    String getContentType();

    /** Writes the body and returns the number of bytes written. */
    int writeTo(OutputStream out) throws IOException;
}
