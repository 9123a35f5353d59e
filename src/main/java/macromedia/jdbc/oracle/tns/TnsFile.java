/*
 * Reads a tnsnames file: entries "alias[,alias...] = (NAME=value|(...)...)" with nested
 * parentheses, comments from '#' to the end of the line, names found case-insensitively.
 * A Node is one NAME=... pair: a value or a list of child nodes.
 */
package macromedia.jdbc.oracle.tns;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;

import macromedia.jdbc.base.BaseExceptions;

/**
 * Each instance parses one text once, moving pos forward only; CreateDescriptorList serves
 * tnsnames files and parse serves redirect strings.
 */
public class TnsFile {

    static class Node {
        String name;
        /**
         * text is set only for a leaf such as (PORT=1521) and stays null when the node has
         * children.
         */
        String text;
        ArrayList children = new ArrayList();

        /** The first node of this name at any depth, this one included. */
        Node find(String key) {
            if (name.equals(key))
                return this;
            // Children are searched depth-first in order, so a match in an earlier child wins over
            // a later one.
            for (int i = 0; i < children.size(); i++) {
                Node n = ((Node) children.get(i)).find(key);
                if (n != null)
                    return n;
            }
            return null;
        }

        /**
         * Looks only at direct children; keys must be upper case because node() upper-cases every
         * name, and a matching child that has children gives null.
         */
        String value(String key) {
            for (int i = 0; i < children.size(); i++) {
                Node n = (Node) children.get(i);
                if (n.name.equals(key))
                    return n.text;
            }
            return null;
        }
    }

    /**
     * input is the whole text and pos the next unread index, shared by every parsing method.
     */
    private String input;
    private int pos;

    private TnsFile(String input) {
        this.input = input;
    }

    private void skipBlanks() {
        while (pos < input.length()) {
            char c = input.charAt(pos);
            // The newline ending a comment is left for the whitespace branch of the next pass.
            if (c == '#') {
                while (pos < input.length() && input.charAt(pos) != '\n')
                    pos++;
            } else if (Character.isWhitespace(c)) {
                pos++;
            } else {
                break;
            }
        }
    }

    /**
     * Stops before any stop character or '#', so a value may hold inner blanks, as in "My
     * Service", and may come back empty.
     */
    private String word(String stops) {
        skipBlanks();
        int start = pos;
        while (pos < input.length() && stops.indexOf(input.charAt(pos)) < 0 && input.charAt(pos) != '#')
            pos++;
        return input.substring(start, pos).trim();
    }

    /**
     * A mismatch or end of text throws IllegalArgumentException, which parse absorbs and
     * CreateDescriptorList reports as error 7021.
     */
    private void expect(char c) {
        skipBlanks();
        if (pos >= input.length() || input.charAt(pos) != c)
            throw new IllegalArgumentException();
        pos++;
    }

    // '(' NAME '=' (value | node+) ')'
    private Node node() {
        expect('(');
        Node n = new Node();
        n.name = word("=()").toUpperCase();
        expect('=');
        skipBlanks();
        // A '(' right after '=' starts child nodes; otherwise the text up to the next parenthesis
        // is the value.
        if (pos < input.length() && input.charAt(pos) == '(') {
            while (pos < input.length() && input.charAt(pos) == '(') {
                n.children.add(node());
                skipBlanks();
            }
        } else {
            n.text = word("()");
        }
        expect(')');
        return n;
    }

    /** The NAME=... nodes from here on, under a root node that has no name. */
    private void nodes(Node root) {
        skipBlanks();
        while (pos < input.length() && input.charAt(pos) == '(') {
            root.children.add(node());
            skipBlanks();
        }
    }

    /** Parses the NAME=... nodes of a redirect, as far as they go. */
    static Node parse(String text) {
        Node root = new Node();
        root.name = "";
        try {
            new TnsFile(text).nodes(root);
        } catch (RuntimeException e) {
            // the nodes read so far
        }
        return root;
    }

    public static TnsDescriptionList CreateDescriptorList(String name, String fileName, BaseExceptions exceptions)
            throws SQLException {
        StringBuffer sb = new StringBuffer();
        try {
            // FileReader uses the platform default charset; a missing file and read failures both
            // give error 7022.
            Reader r = new FileReader(fileName);
            try {
                char[] buf = new char[4096];
                for (int n; (n = r.read(buf)) > 0;)
                    sb.append(buf, 0, n);
            } finally {
                r.close();
            }
        } catch (IOException e) {
            throw exceptions.getException(7022, new String[] { fileName }, "08001");
        }
        TnsFile f = new TnsFile(sb.toString());
        try {
            f.skipBlanks();
            // Entries are read in file order and the first whose aliases match, ignoring case,
            // wins; later entries are never parsed.
            while (f.pos < f.input.length()) {
                String aliases = f.word("=");
                f.expect('=');
                Node root = new Node();
                root.name = "";
                // The entry takes every top-level node after '=' and ends at the first non-blank
                // that is not '(', normally the next alias list.
                f.nodes(root);
                String[] names = aliases.split(",");
                for (int i = 0; i < names.length; i++) {
                    if (names[i].trim().equalsIgnoreCase(name))
                        return new TnsDescriptionList(root);
                }
            }
        } catch (RuntimeException e) {
            // A syntax error before the match, even in an unrelated entry, fails the whole lookup.
            throw exceptions.getException(7021, new String[] { fileName }, "08001");
        }
        // Reached only when the whole file parsed without a matching alias.
        throw exceptions.getException(7023, new String[] { name }, "08001");
    }
}
