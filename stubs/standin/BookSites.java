package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the book sites the app browses (Feedbooks, Blazer, Avayewn, Smashwords, Shucang):
 * renders the catalogue data file data/catalog.txt as the Atom (OPDS) feeds the app parses, with
 * paging, search, a Basic sign-in for guarded lists, covers as JPEG and each book as an .epub
 * package built from its entry.
 */
final class BookSites implements StandInServer.Site {

    private static final Pattern BOOK_FILE = Pattern.compile("/site/BookStorage/(\\w+)\\.(epub|jpg)");

    /** The catalogue, read from the data file for each request. */
    private static final class Catalog {
        int pageSize = 10;
        final Map<String, String[]> lists = new LinkedHashMap<String, String[]>();
        final Map<String, String[]> books = new LinkedHashMap<String, String[]>();
        final Map<String, List<String[]>> chapters = new HashMap<String, List<String[]>>();
        final Map<String, String[]> searches = new HashMap<String, String[]>();
        final Map<String, String[]> users = new HashMap<String, String[]>();

        Catalog() throws IOException {
            for (String line : StandInServer.readData("catalog.txt").split("\n")) {
                String[] f = line.split("\\|", -1);
                if (line.startsWith("page|")) {
                    pageSize = Integer.parseInt(f[1]);
                } else if (line.startsWith("list|")) {
                    lists.put(f[1] + f[2], f);
                } else if (line.startsWith("book|")) {
                    books.put(f[1], f);
                } else if (line.startsWith("chapter|")) {
                    chapters.computeIfAbsent(f[1], k -> new ArrayList<String[]>()).add(f);
                } else if (line.startsWith("search|")) {
                    searches.put(f[1], f);
                } else if (line.startsWith("user|")) {
                    users.put(f[1] + f[2], f);
                }
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Unlike the real book sites, every list, book, search and sign-in here comes from the
        // local catalog.txt, which is reread on each request, so edits to that file show on the
        // next request.
        Catalog catalog = new Catalog();
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandInServer.query(exchange);
        Matcher file = BOOK_FILE.matcher(path);
        if (file.matches() && catalog.books.containsKey(file.group(1))) {
            String[] book = catalog.books.get(file.group(1));
            if ("epub".equals(file.group(2))) {
                StandInServer.reply(exchange, 200, "application/epub+zip", epub(catalog, book));
            } else {
                StandInServer.reply(exchange, 200, "image/jpeg", cover(book[1]));
            }
            return;
        }
        String[] search = catalog.searches.get(host);
        String[] list = catalog.lists.get(host + path);
        String title;
        List<String> entries;
        String keep = "";
        if (search != null && search[2].equals(path) && query.containsKey(search[3])) {
            String words = query.get(search[3]);
            title = words;
            entries = search(catalog, host, words.toLowerCase());
            keep = search[3] + "=" + java.net.URLEncoder.encode(words, "UTF-8") + "&";
        } else if (list != null) {
            title = list[3];
            String[] user = catalog.users.get(host + path);
            if (user != null && !signedIn(exchange, user)) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + host + "\"");
                StandInServer.reply(exchange, 401, null, new byte[0]);
                return;
            }
            entries = split(user != null ? user[5] : list[5]);
        } else {
            StandInServer.reply(exchange, 404, "text/plain", ("no " + path).getBytes("UTF-8"));
            return;
        }
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        int from = Math.min((page - 1) * catalog.pageSize, entries.size());
        int to = Math.min(from + catalog.pageSize, entries.size());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:dcterms=\"http://purl.org/dc/terms/\""
                + " xmlns:opds=\"http://opds-spec.org/2010/catalog\">\n");
        xml.append("<id>urn:uuid:").append(esc(host + path)).append("</id>\n<title>").append(esc(title)).append("</title>\n");
        xml.append("<link rel=\"self\" type=\"application/atom+xml\" href=\"").append(esc(path)).append("\"/>\n");
        if (to < entries.size()) {
            xml.append("<link rel=\"next\" type=\"application/atom+xml\" href=\"")
                    .append(esc("http://" + host + path + "?" + keep + "page=" + (page + 1))).append("\"/>\n");
        }
        for (String entry : entries.subList(from, to)) {
            String[] book = catalog.books.get(entry);
            if (book != null) {
                bookEntry(xml, host, book);
            } else {
                URI target = URI.create("http://" + host + path).resolve(entry);
                String[] sub = catalog.lists.get(target.getHost() + target.getPath());
                xml.append("<entry>\n<title>").append(esc(sub == null ? entry : sub[3]))
                        .append("</title>\n<id>urn:uuid:").append(esc(target.getHost() + target.getPath()))
                        .append("</id>\n<content type=\"text\">").append(esc(sub == null ? "" : sub[4]))
                        .append("</content>\n<link type=\"application/atom+xml\" href=\"").append(esc(entry))
                        .append("\"/>\n</entry>\n");
            }
        }
        xml.append("</feed>\n");
        StandInServer.reply(exchange, 200, "application/atom+xml; charset=utf-8",
                xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An entry for the book: id|title|author|language|subject|price|summary. */
    private static void bookEntry(StringBuilder xml, String host, String[] b) {
        String site = "http://" + host + "/site/BookStorage/" + b[1];
        // Smashwords gives language and subject only as lines of the content.
        String content = host.contains("smashwords") ? "Language: " + b[4] + "\nSubject: " + b[5] + "\n\n" + b[7] : b[7];
        xml.append("<entry>\n<title>").append(esc(b[2])).append("</title>\n<id>urn:uuid:").append(esc(host))
                .append(":book:").append(b[1]).append("</id>\n<author><name>").append(esc(b[3]))
                .append("</name></author>\n<dcterms:language>").append(esc(b[4])).append("</dcterms:language>\n")
                .append("<category term=\"").append(esc(b[5])).append("\" label=\"").append(esc(b[5])).append("\"/>\n")
                .append("<summary>").append(esc(b[7])).append("</summary>\n<content type=\"text\">")
                .append(esc(content)).append("</content>\n")
                .append("<link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"")
                .append(site).append(".epub\"/>\n")
                .append("<link rel=\"http://opds-spec.org/image/thumbnail\" type=\"image/jpeg\" href=\"")
                .append(site).append(".jpg\"/>\n");
        if (!"FREE".equals(b[6])) {
            xml.append("<link rel=\"http://opds-spec.org/acquisition/buy\" type=\"text/html\" href=\"http://")
                    .append(host).append("/site/buy/").append(b[1]).append("\"><opds:price currencycode=\"USD\">")
                    .append(esc(b[6])).append("</opds:price></link>\n");
        }
        xml.append("</entry>\n");
    }

    /** The books of the host's open lists whose title or author holds the words. */
    private static List<String> search(Catalog catalog, String host, String words) {
        LinkedHashSet<String> found = new LinkedHashSet<String>();
        for (String[] list : catalog.lists.values()) {
            if (list[1].equals(host) && !catalog.users.containsKey(host + list[2])) {
                for (String id : split(list[5])) {
                    String[] b = catalog.books.get(id);
                    if (b != null && (b[2] + " " + b[3]).toLowerCase().contains(words)) {
                        found.add(id);
                    }
                }
            }
        }
        return new ArrayList<String>(found);
    }

    private static boolean signedIn(HttpExchange exchange, String[] user) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return false;
        }
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        return pair.equals(user[3] + ":" + user[4]);
    }

    /** A plain cover: a colour of its own for each title, with a lighter band. */
    private static byte[] cover(String id) throws IOException {
        // The real sites send each book's own cover picture; here every cover is a 146 by 171
        // block whose hue comes from the low 8 bits of the id's hash code, with a translucent
        // white band across it.
        BufferedImage image = new BufferedImage(146, 171, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.6f, 0.7f));
        g.fillRect(0, 0, 146, 171);
        g.setColor(new Color(255, 255, 255, 160));
        g.fillRect(0, 40, 146, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The book as an EPUB package: container, OPF metadata, NCX contents and its chapters. */
    private static byte[] epub(Catalog catalog, String[] b) throws IOException {
        // A real book download holds the book's full text; this package holds only the chapter
        // lines listed for the id in catalog.txt, or, when there are none, one chapter made of the
        // book's title and summary.
        List<String[]> chapters = catalog.chapters.get(b[1]);
        if (chapters == null) {
            chapters = new ArrayList<String[]>();
            chapters.add(new String[] { "chapter", b[1], b[2], b[7] });
        }
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
        ZipEntry first = new ZipEntry("mimetype");
        first.setMethod(ZipEntry.STORED);
        first.setSize(mimetype.length);
        CRC32 crc = new CRC32();
        crc.update(mimetype);
        first.setCrc(crc.getValue());
        zip.putNextEntry(first);
        zip.write(mimetype);
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\""
                + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile"
                + " full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n");
        for (int i = 0; i < chapters.size(); i++) {
            String[] c = chapters.get(i);
            String name = "chapter" + (i + 1);
            manifest.append("<item id=\"").append(name).append("\" href=\"").append(name)
                    .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"").append(name).append("\"/>");
            nav.append("<navPoint id=\"").append(name).append("\" playOrder=\"").append(i + 1)
                    .append("\"><navLabel><text>").append(esc(c[2])).append("</text></navLabel><content src=\"")
                    .append(name).append(".xhtml\"/></navPoint>");
            put(zip, "OEBPS/" + name + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html"
                    + " xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + esc(c[2]) + "</title></head><body><h1>"
                    + esc(c[2]) + "</h1><p>" + esc(c[3]) + "</p></body></html>\n");
        }
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package"
                + " xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\"><metadata"
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + esc(b[2]) + "</dc:title><dc:creator>"
                + esc(b[3]) + "</dc:creator><dc:language>" + esc(b[4]) + "</dc:language><dc:subject>" + esc(b[5])
                + "</dc:subject><dc:identifier id=\"id\">urn:uuid:book:" + b[1] + "</dc:identifier></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
                + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>\n");
        put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ncx"
                + " xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head><meta name=\"dtb:uid\""
                + " content=\"urn:uuid:book:" + b[1] + "\"/></head><docTitle><text>" + esc(b[2])
                + "</text></docTitle><navMap>" + nav + "</navMap></ncx>\n");
        zip.close();
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> split(String entries) {
        List<String> result = new ArrayList<String>();
        for (String entry : entries.split(",")) {
            if (!entry.trim().isEmpty()) {
                result.add(entry.trim());
            }
        }
        return result;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
