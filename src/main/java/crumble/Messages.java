package crumble;

/**
 * The program's message texts.
 */
public final class Messages {

    /**
     * Stays null until init runs; Phone.start waits for it to be set.
     */
    static String smsStatus;

    static void init() {
        smsStatus = "SMS";
    }
}
