/*
 * Holds the game's shared state as public static fields that activities, listeners and handlers
 * read and write directly: the track engine, option modes, score and gauge counters, display
 * strings and the nonstop play queue. The queue holds QueueEntry items, each naming a track and
 * the index of one of its patterns; reset empties it and getTotalLength sums coupons from its
 * newest entries. The option modes are written by the option popup's OK button, and the difficulty
 * drives the names built by DifficultyLabel.
 */
package co.kr.tortara.tapsonic_cn;

import java.util.ArrayList;

import co.kr.tortara.api.PatternInfo;
import co.kr.tortara.api.TrackInfo;

public final class GameState {

    public static String SUFFIX_EDATA = ".edata";
    public static String SUFFIX_META = ".meta";
    public static String SUFFIX_ECPHI = ".ecphi";
    public static String emptySuffix = "";
    public static String SUFFIX_MP3 = ".mp3";

    public static String version = "0.0.1";

    private static String pendingPath = null;

    private static String tempPatternName = "_!pattern.tmp@_";

    private static String resourceUriPrefix = "android.resource://co.kr.tortara.tapsonic_cn/";

    private static String backupPath = "/mnt/sdcard/.system/.backup/wake";

    /**
     * ProgressTextHandler shows this engine's trackName in the download label.
     */
    public static TrackInfo engine = new TrackInfo();

    public static int trackIndex = 0;

    public static int comboCount = 0;

    /**
     * Index into queue; reset sets it back to 0 together with clearing queue, while queueIds and
     * speedValues are left as they are.
     */
    public static int queueIndex = 0;
    public static ArrayList<QueueEntry> queue = new ArrayList<QueueEntry>();
    public static ArrayList<Integer> queueIds = new ArrayList<Integer>();
    public static ArrayList<Float> speedValues = new ArrayList<Float>();
    public static String lastMessage = "";

    /**
     * Resolves entry i to its pattern by indexing the track's patterns with the entry's
     * patternIndex; i must be a valid queue position or ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    private static final PatternInfo getTrackAt(int i) {
        return queue.get(i).track.patterns.get(queue.get(i).patternIndex);
    }

    /**
     * One queued song; the constructor sets only track, patternIndex, itemId and skipped, so the
     * descriptive strings stay null until assigned.
     */
    static final class QueueEntry {

        public String duration;
        public String album;
        public String genre;
        public String title;
        public String artist;
        public String path;
        public String description;
        public String trackId;
        public TrackInfo track;
        public Integer patternIndex;
        public Integer itemId;
        /**
         * A skipped entry adds nothing to getTotalLength.
         */
        public boolean skipped;

        public QueueEntry(TrackInfo track, Integer patternIndex, Integer itemId, boolean skipped) {
            super();
            this.track = track;
            this.patternIndex = patternIndex;
            this.itemId = itemId;
            this.skipped = skipped;
        }
    }

    public static int rank = 0;

    public static int offset = 0;

    public static String stageName = "";
    public static String songTitle = "";
    public static String artistName = "";
    public static String albumName = "";
    public static String genre = "";
    public static String difficultyText = "";

    public static String resultText = "";
    public static String imageUrl = "";

    public static String fileName = "";
    public static String defaultSkinPath = "";
    public static String bgSoundPath = "";
    public static String pakFile = "";
    public static String songFile = "";
    public static String label = "";

    public static int lives = 0;
    public static int maxLives = 0;
    public static float gauge = 100;
    public static int hitCount = 0;
    public static int missCount = 0;
    private static boolean soundEnabled = true;
    public static boolean paused = false;
    public static boolean finished = false;
    public static boolean cleared = false;
    public static int bestScore = 0;
    public static int combo = 0;

    public static int laneCount = 4;
    /**
     * Values 1, 2 and 3 become basic, pro and legend in DifficultyLabel; any other value gives an
     * empty name.
     */
    public static int difficulty = 1;
    /**
     * These three hold the option popup's speed, mirror and fade modes, copied here when its OK
     * button is pressed.
     */
    public static int speedType = 0;
    public static int randomType = 0;
    public static int fadeType = 0;

    public static boolean twitterShared = false;
    public static boolean facebookShared = false;
    public static boolean nonstopMode = false;
    public static boolean pendingSave = false;
    public static boolean autoPlay = false;
    public static boolean hasNewRecord = false;

    public static int noteSpeed = 50;
    public static int lineWidth = 2;
    public static int threshold = 200;
    public static int columns = 4;

    public static int selectedIndex = 0;
    public static int lastIndex = 0;
    public static int selectedMusic = 0;

    public static int playCount = 0;
    public static int tapCount = 0;

    public static boolean hasSavedState = false;
    public static boolean mobileAlert = false;
    public static boolean skipResultSave = false;

    public static int money = 0;
    public static int ticket = 0;
    public static int achievementPoint = 0;

    private static boolean isLoaded = false;
    private static boolean isRunning = false;

    public static void reset() {
        queueIndex = 0;
        queue.clear();
    }

    public static final class DifficultyLabel {
        /**
         * Example: difficulty 3 returns legend, which CategoryHelper puts into focused button
         * paths such as drawable/btn_game_legend_pr.
         */
        public static final String getDifficultyName() {
            String difficultyName = "";
            switch (GameState.difficulty) {
                case 1:
                    difficultyName = "basic";
                    break;
                case 2:
                    difficultyName = "pro";
                    break;
                case 3:
                    difficultyName = "legend";
                    break;
            }
            return difficultyName;
        }
    }

    // Sums the coupon prices of the last three queued entries that are not skipped.
    public static int getTotalLength() {
        // With entries costing 60, 70 and 80 where the 70 is skipped, the total is 140; an empty
        // queue gives 0.
        int totalLength = 0;
        // Counting back from the end, with five entries positions 4, 3 and 2 are checked; each
        // size guard keeps a queue of one or two entries from reading a negative index.
        int listSize = queue.size();
        if (listSize > 0 && !queue.get(listSize-1).skipped)
            totalLength += getTrackAt(listSize-1).coupon;
        if (listSize > 1 && !queue.get(listSize-2).skipped)
            totalLength += getTrackAt(listSize-2).coupon;
        if (listSize > 2 && !queue.get(listSize-3).skipped)
            totalLength += getTrackAt(listSize-3).coupon;
        return totalLength;
    }
}
