/*
 * Decodes by casting the source to File and wrapping it in a FileResource; width and height are
 * ignored.
 */
package cj.mobile.download;

import java.io.File;

public final class FileResourceDecoder implements ResourceDecoder {

    @Override
    public final String getId() {
        return "";
    }

    @Override
    public final Resource decode(Object source, int width, int height) {
        File file = (File) source;
        return new FileResource(file);
    }
}
