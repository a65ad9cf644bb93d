/*
 * Serves a fixed table of five {name, answer} pairs by zero-based index, so getTotalLevels returns
 * 5.
 */
package com.smart.logoquiz;

/**
 * The game's level table. Each level is {drawable name, answer}; answers are upper-case letters,
 * at most ten of them, as genOptions pads them to the ten option buttons.
 */
public class LevelStore {

    private static final String[][] LEVELS = {
            {"nike", "NIKE"},
            {"shell", "SHELL"},
            {"google", "GOOGLE"},
            {"ferrari", "FERRARI"},
            {"mcdonalds", "MCDONALDS"},
    };

    public int getTotalLevels() {
        return LEVELS.length;
    }

    /**
     * There is no range check: an index below 0 or above 4 throws ArrayIndexOutOfBoundsException.
     * The caller gets the table's own row, not a copy.
     */
    public String[] getLevel(int lvl) {
        return LEVELS[lvl];
    }
}
