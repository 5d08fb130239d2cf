package org.geometerplus.fbreader.library;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.formats.OEBPackage;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;

/**
 * Stand-in for the reading engine's book: an .epub file with the title and authors of its package
 * metadata. A book's id stands for its path for as long as the process lives.
 */
public class Book {

    private static final List<String> ourPaths = new ArrayList<String>();

    private final ZLPhysicalFile myFile;
    private String myTitle;
    private final List<Author> myAuthors = new ArrayList<Author>();

    public Book(ZLPhysicalFile file) {
        myFile = file;
        String name = file.javaFile().getName();
        myTitle = name.endsWith(".epub") ? name.substring(0, name.length() - 5) : name;
    }

    /** Reads the title and authors from the package; false if the file is no readable .epub. */
    public boolean readMetaInfo() {
        try {
            // Only an .epub package is read here; the engine also reads other formats through its
            // format plugins.
            OEBPackage epub = new OEBPackage(myFile.javaFile());
            try {
                if (epub.Title != null && epub.Title.length() > 0) {
                    myTitle = epub.Title;
                }
                myAuthors.clear();
                for (String creator : epub.Creators) {
                    myAuthors.add(new Author(creator));
                }
            } finally {
                epub.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Ids here are positions in an in-memory list, whereas the engine keeps book ids in its
     * database.
     */
    public static Book getById(long id) {
        String path;
        synchronized (ourPaths) {
            if (id < 1 || id > ourPaths.size()) {
                return null;
            }
            path = ourPaths.get((int) id - 1);
        }
        Book book = new Book(new ZLPhysicalFile(new File(path)));
        return book.readMetaInfo() ? book : null;
    }

    public long getId() {
        synchronized (ourPaths) {
            int index = ourPaths.indexOf(myFile.getPath());
            if (index < 0) {
                ourPaths.add(myFile.getPath());
                index = ourPaths.size() - 1;
            }
            return index + 1;
        }
    }

    public ZLPhysicalFile getFile() {
        return myFile;
    }

    public String getTitle() {
        return myTitle;
    }

    public List<Author> authors() {
        return myAuthors;
    }
}
