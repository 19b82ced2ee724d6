package crumble;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

/**
 * Shows a message over the current screen; status 1 means done, 0 means failed.
 */
public final class Notice {

    static Display display;

    /**
     * Any status but 1 shows the failure alert; text becomes the alert's title and the fixed words
     * its body.
     */
    static void show(String text, int status) {
        if (status == 1) {
            display.setCurrent(new Alert(text, "Sent", null, AlertType.CONFIRMATION));
        } else {
            display.setCurrent(new Alert(text, "Not sent", null, AlertType.ERROR));
        }
    }
}
