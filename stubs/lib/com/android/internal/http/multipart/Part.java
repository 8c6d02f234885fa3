/*
 * Stand-in for com.android.internal.http.multipart.Part, a hidden framework class that is in no
 * served artifact. Written from the app's call sites: one section of a multipart/form-data body,
 * with static helpers that write all sections with a boundary and give their total length.
 */
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Random;

public abstract class Part {

    static final Charset UTF_8 = Charset.forName("UTF-8");
    static final Charset ASCII = Charset.forName("US-ASCII");
    private static final byte[] CRLF = "\r\n".getBytes(ASCII);
    private static final byte[] DASHES = "--".getBytes(ASCII);
    private static final char[] BOUNDARY_CHARS =
            "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final Random RANDOM = new SecureRandom();

    private final String name;

    protected Part(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Part name may not be null");
        }
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The section's header lines, each ending in CRLF, without the blank line that ends them.
     */
    protected abstract String getHeaders();

    /**
     * Number of bytes sendData writes.
     */
    protected abstract long lengthOfData();

    protected abstract void sendData(OutputStream out) throws IOException;

    /**
     * Writes "--boundary", the headers, a blank line, the data and a CRLF.
     */
    public void send(OutputStream out, byte[] boundary) throws IOException {
        out.write(DASHES);
        out.write(boundary);
        out.write(CRLF);
        out.write(getHeaders().getBytes(UTF_8));
        out.write(CRLF);
        sendData(out);
        out.write(CRLF);
    }

    public long length(byte[] boundary) {
        return DASHES.length + boundary.length + CRLF.length
                + getHeaders().getBytes(UTF_8).length + CRLF.length
                + lengthOfData() + CRLF.length;
    }

    /**
     * Writes every part, then the closing "--boundary--" line.
     */
    public static void sendParts(OutputStream out, Part[] parts, byte[] boundary) throws IOException {
        for (Part part : parts) {
            part.send(out, boundary);
        }
        out.write(DASHES);
        out.write(boundary);
        out.write(DASHES);
        out.write(CRLF);
    }

    /**
     * The exact number of bytes sendParts writes for these parts and boundary.
     */
    public static long getLengthOfParts(Part[] parts, byte[] boundary) {
        long total = 0;
        for (Part part : parts) {
            total += part.length(boundary);
        }
        return total + DASHES.length + boundary.length + DASHES.length + CRLF.length;
    }

    /**
     * A random boundary of 30 to 40 ASCII characters.
     */
    public static byte[] generateBoundary() {
        int size = 30 + RANDOM.nextInt(11);
        byte[] boundary = new byte[size];
        for (int i = 0; i < size; i++) {
            boundary[i] = (byte) BOUNDARY_CHARS[RANDOM.nextInt(BOUNDARY_CHARS.length)];
        }
        return boundary;
    }

    /**
     * "multipart/form-data; boundary=..." for the Content-Type header of the whole body.
     */
    public static String getContentType(byte[] boundary) {
        return "multipart/form-data; boundary=" + new String(boundary, ASCII);
    }

    /**
     * Quotes a header parameter value: backslash and double quote are escaped, line breaks dropped.
     */
    static String quote(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c != '\r' && c != '\n') {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
