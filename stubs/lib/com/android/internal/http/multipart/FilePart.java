/*
 * Stand-in for com.android.internal.http.multipart.FilePart (hidden framework class, not served):
 * a file section of a multipart/form-data body, with the file's name as filename and
 * application/octet-stream as its type. The file is read when the part is sent.
 */
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePart extends Part {

    private final File file;

    /**
     * @throws FileNotFoundException when file is not an existing, readable file
     */
    public FilePart(String name, File file) throws FileNotFoundException {
        super(name);
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new FileNotFoundException("Not a readable file: " + file);
        }
        this.file = file;
    }

    @Override
    protected String getHeaders() {
        return "Content-Disposition: form-data; name=" + quote(getName())
                + "; filename=" + quote(file.getName()) + "\r\n"
                + "Content-Type: application/octet-stream\r\n";
    }

    @Override
    protected long lengthOfData() {
        return file.length();
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
