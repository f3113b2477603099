/*
 * A store of favorites: a Properties map from Helper.formatPhone's form of a number to
 * "first,last", loaded from contacts.cfg on construction and rewritten in full by save. Entries
 * come in through add (one contact, saved at once), importFile (comma-separated lines) and
 * importTable (which replaces everything with a table's rows). They go out through populate and
 * findName. Each save first notifies the single registered ContactListener and then writes the
 * file.
 */
package com.dranetor.presence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;

public class Contact extends Properties {

    static final Logger log = Logger.getLogger(Contact.class.getCanonicalName());
    ContactListener listener;
    /**
     * The field initializer runs before the constructor body, so the path is ready when loading
     * starts.
     */
    String fileName = Helper.getConfigPath("contacts.cfg");

    public Contact() {
        FileInputStream in = null;
        try {
            // A missing file leaves the map empty; an IOException is printed, and whatever had
            // been read is kept.
            if (new File(fileName).exists()) {
                in = new FileInputStream(fileName);
                load(in);
            }
        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }

    }

    /**
     * Anchored at both ends, so the whole string must be digits, parentheses, slashes, plus signs,
     * spaces or hyphens. The empty string also matches, but isValidPhone rejects it earlier.
     */
    static Pattern phonePattern = Pattern.compile("^([0-9\\(\\)\\/\\+ \\-]*)$");

    public static boolean isValidPhone(String nbr) {
        if (nbr == null || nbr.trim().equals("")) {
            return false;
        }
        Matcher match = phonePattern.matcher(nbr);
        if (!match.find()) {
            return false;
        }
        int size = nbr.length();
        // The length counts the untrimmed string with its separators, so "  1" passes (non-empty
        // after trimming, 3 characters long) while "12" fails.
        if (size < Constant.MIN_DIAL_STRING || size > Constant.MAX_DIAL_STRING) {
            return false;
        }
        return true;
    }

    public void populate(JTable table) {
        try {
            DefaultTableModel model = (DefaultTableModel) table.getModel();

            // Clears the existing rows first, so repeated calls don't duplicate them.
            while (model.getRowCount() > 0) {
                model.removeRow(0);
            }

            String value[];
            for (Iterator it = keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                // split drops trailing empty parts. "A,B" gives two parts, and "A," gives one part
                // that is kept as first name A with an empty last name. A value with no comma, or
                // with only commas, shows both names blank, and parts past the second are ignored.
                value = getProperty(key).split(",");
                if (value.length == 1 && getProperty(key).indexOf(",") != -1) {
                    value = new String[]{
                                value[0].replace(",", ""),
                                ""
                            };
                } else if (value.length < 2) {
                    value = new String[]{
                                "",
                                ""
                            };
                }
                model.addRow(new String[]{
                            value[0].trim(),
                            value[1].trim(),
                            key.trim()
                        });
            }

            // Sorts by column 1, the last name. The table needs a row sorter, otherwise the
            // NullPointerException lands in the catch below.
            table.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(1, SortOrder.ASCENDING)));
        } catch (Throwable t) {
            log.throwing("populate", "can't load contacts", t);
        }
        // Sits outside the try, so it runs even when loading failed.
        NimbusLF.fixTableBackground(table);
    }

    public int[] importFile(File file) {
        int invalid = 0, valid = 0, duplicate = 0;
        try (FileInputStream in = new FileInputStream(file)) {
            // nextLine splits on line breaks regardless of the \A delimiter, so the file is read
            // one contact per line.
            Scanner s = new Scanner(in).useDelimiter("\\A");
            String[] word;
            while (s.hasNextLine()) {
                // Each line needs exactly three fields: first, last and number. split drops a
                // trailing comma, so "A,B,C," still counts, while "A,B" is invalid.
                word = s.nextLine().split(",");
                if (word.length != 3 || Helper.normalized(word[2]).isEmpty()) {
                    if (word.length != 3) {
                        log.finest("ivalid because contact.length=" + word.length);
                    }
                    if (word.length >= 3) {
                        log.finest("empty phone " + word[2]);
                    }
                    invalid++;
                    continue;
                }
                // The key check also catches repeats within the same file, because accepted lines
                // are already in the map.
                if (containsKey(Helper.formatPhone(word[2]))) {
                    log.finest("duplicate with " + get(Helper.formatPhone(word[2])));
                    duplicate++;
                    continue;
                }
                // add saves the file after each accepted line, and the final save below writes
                // once more if anything was added.
                if (add(word[0].trim(), word[1].trim(), word[2].trim())) {
                    log.finest("add new contact " + word[2].trim());
                    valid++;
                } else {
                    log.finest("misc invalid");
                    invalid++;
                }
            }
            if (valid > 0) {
                save();
            }
        } catch (Throwable t) {
            log.throwing("importFile", "can't import contacts", t);
            // Any failure, including a missing file, returns null instead of counts, and the
            // counts gathered so far are lost.
            return null;
        }
        // The order is invalid, valid, duplicate.
        return new int[]{invalid, valid, duplicate};
    }

    public void importTable(JTable table) {
        // Existing favorites are dropped before the rows are read. Rows with empty numbers,
        // duplicates and invalid numbers are skipped silently, and a single save runs after all
        // rows.
        clear();
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        String first, last, number;
        for (int i = 0; i < model.getRowCount(); i++) {
            first = (String) model.getValueAt(i, 0);
            last = (String) model.getValueAt(i, 1);
            number = (String) model.getValueAt(i, 2);
            if (number != null && !number.isEmpty()) {
                _add(first, last, number);
            }
        }
        save();
    }

    public boolean add(String first, String last, String number) {
        boolean success = _add(first, last, number);
        if(!success){
            return false;
        }
        save();
        return true;
    }
    
    public boolean _add(String first, String last, String number) {
        // Validity is checked on the raw number, while the duplicate check and the key use its
        // formatted form.
        if (Helper.empty(number) || containsKey(Helper.formatPhone(number))) {
            return false;
        }

        if (!isValidPhone(number)) {
            return false;
        }

        // Names are trimmed and joined with a comma, so a comma inside a name shifts the split in
        // populate.
        put(Helper.formatPhone(number), first.trim() + "," + last.trim());
        return true;
    }

    /**
     * Returns "first last" with the comma turned into a space (for example, "Ann,Lee" becomes "Ann
     * Lee"), or null when the formatted number is absent.
     */
    public String findName(String nbr) {
        nbr = Helper.formatPhone(nbr);
        if (!containsKey(nbr)) {
            return null;
        }
        for (Iterator it = keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (nbr.equals(key)) {
                String value = getProperty(key); //first, last
                if (value != null) {
                    return value.replace(',', ' ');
                }
                return value;
            }
        }
        return null;
    }

    public void save() {
        // The listener fires before the write, so it sees the updated map even if writing then
        // fails.
        if (listener != null) {
            listener.updated();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            // store rewrites the whole file under this header comment, and Properties adds a
            // timestamp line.
            store(out, "--- Favorites ---");
        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    public void setListener(ContactListener listener) {
        // Only one listener is kept; setting another replaces it.
        this.listener = listener;
    }
}
