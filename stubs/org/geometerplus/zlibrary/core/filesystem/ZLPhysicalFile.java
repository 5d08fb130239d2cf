package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;

/**
 * Stand-in for the reading engine's file of the device's file system: names the .epub a Book is
 * read from.
 */
public class ZLPhysicalFile {

    private final File myFile;

    public ZLPhysicalFile(File file) {
        myFile = file;
    }

    public String getPath() {
        return myFile.getPath();
    }

    public File javaFile() {
        return myFile;
    }
}
