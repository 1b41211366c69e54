// Stand-in for OpenMap's com.bbn.openmap.util.CSVTokenizer: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads comma-separated values token by token: each field comes back as a String (quotes
 * removed, "" inside quotes is a quote); the end of a line and the end of the input come back
 * as marker objects tested with isNewline/isEOF. A read error ends the input (reported on stderr).
 */
public class CSVTokenizer {

    private static final Object NEWLINE = new Object();
    private static final Object EOF = new Object();

    private final Reader in;
    private final boolean skipLeadingSpace;
    private int pushback = -2;
    private boolean afterField;

    /** @param skipLeadingSpace whether blanks before a field are dropped */
    public CSVTokenizer(Reader in, boolean skipLeadingSpace) {
        this.in = in;
        this.skipLeadingSpace = skipLeadingSpace;
    }

    private int read() {
        if (pushback != -2) {
            int c = pushback;
            pushback = -2;
            return c;
        }
        try {
            return in.read();
        } catch (IOException e) {
            System.err.println("CSVTokenizer: read error: " + e);
            return -1;
        }
    }

    /** The next field (a String), or the newline or EOF marker. */
    public Object token() {
        int c = read();
        if (afterField) {
            afterField = false;
            if (c == ',') {
                c = read();
            } else if (c == -1) {
                return EOF;
            } else {
                return newline(c);
            }
            if (c == -1 || c == '\n' || c == '\r') {
                pushback = c;
                return "";
            }
        }
        if (c == -1) {
            return EOF;
        }
        if (c == '\n' || c == '\r') {
            return newline(c);
        }
        if (skipLeadingSpace) {
            while (c == ' ' || c == '\t') {
                c = read();
            }
        }
        StringBuilder sb = new StringBuilder();
        if (c == '"') {
            while (true) {
                c = read();
                if (c == -1) {
                    break;
                }
                if (c == '"') {
                    c = read();
                    if (c != '"') {
                        break;
                    }
                }
                sb.append((char) c);
            }
            while (c != -1 && c != ',' && c != '\n' && c != '\r') {
                c = read();
            }
        } else {
            while (c != -1 && c != ',' && c != '\n' && c != '\r') {
                sb.append((char) c);
                c = read();
            }
        }
        pushback = c;
        afterField = true;
        // Every field comes back as a String here, while OpenMap's tokenizer can return numeric
        // fields as Double objects.
        return sb.toString();
    }

    private Object newline(int c) {
        if (c == '\r') {
            int n = read();
            if (n != '\n') {
                pushback = n;
            }
        }
        return NEWLINE;
    }

    public boolean isNewline(Object token) {
        return token == NEWLINE;
    }

    public boolean isEOF(Object token) {
        return token == EOF;
    }
}
