/*
 * Stand-in for com.android.internal.http.multipart.StringPart (hidden framework class, not served):
 * a text section of a multipart/form-data body, sent as UTF-8.
 */
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

public class StringPart extends Part {

    private final byte[] content;

    public StringPart(String name, String value) {
        super(name);
        content = (value == null ? "" : value).getBytes(UTF_8);
    }

    @Override
    protected String getHeaders() {
        return "Content-Disposition: form-data; name=" + quote(getName()) + "\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n";
    }

    @Override
    protected long lengthOfData() {
        return content.length;
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        out.write(content);
    }
}
