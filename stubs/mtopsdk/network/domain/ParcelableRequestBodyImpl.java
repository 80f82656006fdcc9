// Stand-in for the network SDK's in-memory request body (a byte array with its content type).
package mtopsdk.network.domain;

import java.io.IOException;
import java.io.OutputStream;

public class ParcelableRequestBodyImpl extends RequestBody {
    private final String contentType;
    private final byte[] body;

    public ParcelableRequestBodyImpl(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }

    @Override
    public String contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return body == null ? 0 : body.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (body != null) {
            out.write(body);
        }
    }
}
