/**
 * The menu tables and track tables. Menu keys and page ids are text ids; an option list holds text
 * ids, or starts with -2 (a 0..255 bar), -1 (a number) or 63 / 80 (the track's own text).
 */
public interface TrackConfig {
    /**
     * Shared by reference by every on/off row below, so changing this array changes all of them.
     */
    int[] ON_OFF = {47, 42};
    int[] MAIN_MENU = {1, 2, 3, 4, 5, 6, 7, 8};
    int[] EXIT_MENU = {104, 105};
    int[] CUP_RESTART_KEYS = {104, 105};
    int[] CUP_MENU_KEYS = {143, 142};
    int[] RACE_PAGES = {35, 60, 59, 61};
    int[] PRACTICE_PAGES = {35, 60, 59, 61};
    int[] CUP_PAGES = {35, 60, 59};
    int[] TRACK_STATS_KEYS = {10, 11, 189, 14, 17};
    /**
     * Each option row lines up by index with TRACK_STATS_KEYS; the two arrays must keep the same
     * length.
     */
    int[][] TRACK_STATS_OPTIONS = {{63}, {80}, {-1}, {-1}, {-1}};
    int[] CUP_STATS_KEYS = {10, 11, 15, 16};
    int[][] CUP_STATS_OPTIONS = {{63}, {80}, {-1}, {-1}};
    int[] CAR_KEYS = {48, 49, 50, 52};
    int[][] CAR_OPTIONS = {{44}, {45, 46}, {-2}, {53, 54}};
    int[] SETUP_KEYS = {35, 36, 40, 41, 39};
    int[][] SETUP_OPTIONS = {{-2}, {-2}, {-2}, {-2}, {0}};
    int[] RACE_KEYS = {108, 98, 99, 100, 101, 102};
    int[][] RACE_OPTIONS = {{109, 110, 111}, {-1, -1, -1}, {-1}, {55, 56}, {-1}, {55, 56}};
    /**
     * Practice uses the very same arrays as the race page, so any change to the race rows also
     * changes practice.
     */
    int[] PRACTICE_KEYS = RACE_KEYS;
    int[][] PRACTICE_OPTIONS = RACE_OPTIONS;
    int[] SETTINGS_KEYS = {106, 107, 34, 37, 38, 120, 186};
    int[][] SETTINGS_OPTIONS = {ON_OFF, ON_OFF, ON_OFF, ON_OFF, ON_OFF, ON_OFF, {47}};
    int[] PAUSE_KEYS = {115, 106, 107, 116};
    int[][] PAUSE_OPTIONS = {{0}, ON_OFF, ON_OFF, {0}};
    /**
     * TRACK_NAMES, PAR_TIMES and REVERSED_TRACKS are all indexed by level 0..16 and must stay 17
     * entries long.
     */
    int[] TRACK_NAMES = {144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 179, 180, 181, 182, 183, 184, 185};
    /**
     * Lap times in ms of a good drive on each track.
     */
    int[] PAR_TIMES = {62600, 63600, 53700, 62600, 55700, 53000, 58500, 58000, 52400, 65200, 55500, 51400, 57300, 55500, 64200, 57400, 58100};
    /**
     * Tracks whose outline is driven the other way round.
     */
    boolean[] REVERSED_TRACKS = {false, false, true, false, true, false, false, true, false, true, false, false, true, false, true, false, true};
}
