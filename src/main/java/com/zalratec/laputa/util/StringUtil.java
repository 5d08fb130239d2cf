/*
 * Static string helpers for e-mail and file-name checks, removing file-name characters, decoding
 * HTML character references, reading whole streams and escaping SQL quotes. Both stream readers go
 * through readAll, which always closes the stream and falls back to UTF-8; they differ only in
 * whether a failure is thrown or turned into null.
 */
package com.zalratec.laputa.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * String helpers shared by the screens, the database layer and the web-service clients.
 */
public final class StringUtil {

    /** Characters that a file or folder name on the SD card may not hold. */
    private static final Pattern ILLEGAL_FILE_NAME_CHARS = Pattern.compile("[\\\\/:*?\"<>|]");

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private static final String DEFAULT_CHARSET = "UTF-8";

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * Book names become folder and file names under LaputaBooks, so the characters a file
     * system refuses are illegal in them.
     */
    public static boolean isContainIllegalChars(String name) {
        // Uses find, not matches, so one such character anywhere is enough; null passes.
        return name != null && ILLEGAL_FILE_NAME_CHARS.matcher(name).find();
    }

    public static boolean isContainIlligalCharsForExternalFile(String name) {
        return isContainIllegalChars(name);
    }

    public static String clearIllegalChars(String name) {
        return name == null ? null : ILLEGAL_FILE_NAME_CHARS.matcher(name).replaceAll("");
    }

    /**
     * Decodes the HTML character references of a text, such as the "&amp;" of a feed's URLs.
     */
    public static String htmldecode(String text) {
        // Without an ampersand there is nothing to decode, so the same object is returned.
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder result = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // For "a&amp;b", at i = 1 the next ';' is at 5 and the entity is "amp", so "&" is
            // appended and i jumps to 6, giving "a&b".
            int end = c == '&' ? text.indexOf(';', i) : -1;
            String decoded = end > i ? decodeEntity(text.substring(i + 1, end)) : null;
            // Unknown or malformed references, and an '&' with no later ';', stay literal: only
            // the '&' is copied and scanning resumes at the next character, so "&x;" survives
            // unchanged.
            if (decoded == null) {
                result.append(c);
                i++;
            } else {
                result.append(decoded);
                i = end + 1;
            }
        }
        return result.toString();
    }

    private static String decodeEntity(String entity) {
        if (entity.equals("amp")) {
            return "&";
        } else if (entity.equals("lt")) {
            return "<";
        } else if (entity.equals("gt")) {
            return ">";
        } else if (entity.equals("quot")) {
            return "\"";
        } else if (entity.equals("apos")) {
            return "'";
        } else if (entity.equals("nbsp")) {
            return " ";
        } else if (entity.startsWith("#")) {
            try {
                boolean hex = entity.startsWith("#x") || entity.startsWith("#X");
                // "#65" and "#x41" both give "A"; digits that do not parse, or a code outside
                // Unicode, throw an IllegalArgumentException subclass, which leaves the reference
                // as written.
                int code = Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10);
                return new String(Character.toChars(code));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    public static String convertInputStreamToString(InputStream in) throws IOException {
        return readAll(in, DEFAULT_CHARSET);
    }

    /**
     * Reads the whole stream in the given charset, or in UTF-8 when the charset is empty. Null
     * when reading fails.
     */
    public static String stringFromInputStream(InputStream in, String charset) {
        try {
            return readAll(in, charset);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readAll(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        try {
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // An unknown charset name throws an IOException subclass, so stringFromInputStream returns
        // null for it too.
        return out.toString(isNullOrEmpty(charset) ? DEFAULT_CHARSET : charset);
    }

    /** Escapes a value for a quoted SQL literal. */
    public static String FormatStringToDB(String value) {
        // Each quote is doubled: "it's" becomes "it''s".
        return value == null ? null : value.replace("'", "''");
    }

    /** Turns a value escaped by FormatStringToDB back; a plain name comes back unchanged. */
    public static String FormatStringFromDB(String value) {
        return value == null ? null : value.replace("''", "'");
    }
}
