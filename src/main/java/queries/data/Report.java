package queries.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.helpers.MessageFormatter;

/**
 * Data structure representing a list of log messages (entries), each marked with a specific level of priority.
 */
public class Report {
    /**
     * Priority levels for entries of a report.
     */
    public enum Level {
        /**
         * Declaration order gives Error the lowest ordinal, so reordering changes any comparison
         * by ordinal.
         */
        Error,
        Warn,
        Info;
    }

    /**
     * Entry of a report comprising a priority and an associated message.
     */
    public static class Entry {
        private Level level;
        private String message;

        public Entry(final Level level, final String message) {
            this.level = level;
            this.message = message;
        }

        public Level getLevel() {
            return level;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Entries keep insertion order and duplicates are kept.
     */
    private List<Entry> entries = new ArrayList<>();

    /**
     * Adds an entry with given priority and message.
     * @param level priority
     * @param message message of the entry
     */
    public void addEntry(final Level level, final String message) {
        entries.add(new Entry(level, message));
    }

    /**
     * Adds an entry with given priority and a message with given formatting.
     * @param level priority
     * @param format formatting
     * @param arguments arguments
     */
    public void addEntry(final Level level, final String format, final Object... arguments) {
        // Placeholders are SLF4J "{}" markers filled in order, so "{} of {}" with 2 and 5 gives "2
        // of 5". Only the message text is kept.
        entries.add(new Entry(level, MessageFormatter.arrayFormat(format, arguments).getMessage()));
    }

    /**
     * Adds an entry with INFO priority.
     * @param message message of the added entry
     */
    public void info(final String message) {
        addEntry(Level.Info, message);
    }

    /**
     * Adds an entry with INFO priority.
     * @param format formatting
     * @param arguments arguments
     */
    public void info(final String format, final Object... arguments) {
        // A call with no arguments resolves to info(String), so "{}" in that text stays literal.
        // The same holds for warn and error.
        addEntry(Level.Info, format, arguments);
    }

    /**
     * Adds an entry with WARN priority.
     * @param message message of the entry
     */
    public void warn(final String message) {
        addEntry(Level.Warn, message);
    }

    /**
     * Adds an entry with WARN priority.
     * @param format formatting
     * @param arguments arguments
     */
    public void warn(final String format, final Object... arguments) {
        addEntry(Level.Warn, format, arguments);
    }

    /**
     * Adds an entry with ERROR priority.
     * @param message message of the entry
     */
    public void error(final String message) {
        addEntry(Level.Error, message);
    }

    /**
     * Adds an entry with ERROR priority.
     * @param format formatting
     * @param arguments arguments
     */
    public void error(final String format, final Object... arguments) {
        addEntry(Level.Error, format, arguments);
    }

    /**
     * Gets entries of this report.
     * @return list of entries
     */
    public List<Entry> getEntries() {
        // Read-only view; entries added later still appear in it.
        return Collections.unmodifiableList(entries);
    }

    /**
     * Checks if any of the entries are marked as ERROR.
     * @return true if that is the case, false otherwise
     */
    public boolean hasError() {
        // Only Error entries count, so an empty report or one with only warnings returns false.
        return entries.stream()
                .anyMatch(e -> e.getLevel() == Level.Error);
    }
}
