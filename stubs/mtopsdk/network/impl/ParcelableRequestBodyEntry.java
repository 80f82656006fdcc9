// Stand-in for the network SDK's adapter that hands a request body to the channel layer.
package mtopsdk.network.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import anetwork.channel.BodyEntry;
import mtopsdk.network.domain.ParcelableRequestBodyImpl;

public class ParcelableRequestBodyEntry implements BodyEntry {
    private final ParcelableRequestBodyImpl body;

    public ParcelableRequestBodyEntry(ParcelableRequestBodyImpl body) {
        this.body = body;
    }

    @Override
    public String getContentType() {
        return body.contentType();
    }

    @Override
    public int writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        body.writeTo(buffer);
        buffer.writeTo(out);
        return buffer.size();
    }
}
