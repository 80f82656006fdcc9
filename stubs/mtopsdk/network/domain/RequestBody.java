// Stand-in for the network SDK's request body: content type, length and the bytes written out.
package mtopsdk.network.domain;

import java.io.IOException;
import java.io.OutputStream;

public abstract class RequestBody {

    public abstract String contentType();

    public abstract long contentLength();

    public abstract void writeTo(OutputStream out) throws IOException;
}
