// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): image bytes with their type and file.
package pl.kl.tools.quicktools.gui.panel;

import java.io.File;

public class ImageData {

    private byte[] data;
    private String mimeType;
    private String extension;
    private String fileName;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The file URL of the image, null when it has no file. */
    public String getUrl() {
        return fileName == null ? null : new File(fileName).toURI().toString();
    }
}
