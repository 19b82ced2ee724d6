/*
 * Runs an SmsSender on its own thread while standard output is captured, because the SMS
 * connection under stubs prints each message rather than sending it. A good number must print the
 * message and bring up a confirmation Alert titled Messages.smsStatus; a malformed one prints
 * nothing and leaves the menu showing.
 */
package crumble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

public class SmsTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    /** Runs an SmsSender as the program does, and returns what it printed. */
    private static String send(String number, String text) throws InterruptedException {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush, so each println reaches the buffer right away.
        System.setOut(new PrintStream(printed, true));
        try {
            Thread sender = new Thread(new SmsSender(number, text));
            sender.start();
            // Joined before System.out is restored, so everything the sender prints lands in the
            // buffer.
            sender.join();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void aGoodNumberGetsTheMessageAndTheSentNotice() throws InterruptedException {
        String printed = send("+15550100", "Try this game");
        assertTrue(printed, printed.contains("sms://+15550100: Try this game"));
        Phone.await("the notice", () -> Phone.current() instanceof Alert);
        Alert notice = (Alert) Phone.current();
        assertEquals(Messages.smsStatus, notice.getTitle());
        assertSame(AlertType.CONFIRMATION, notice.getType());
    }

    @Test
    public void aMalformedNumberShowsNothing() throws InterruptedException {
        // The menu recorded by Phone.start, shown again because the other test can leave its Alert
        // on screen.
        Displayable menu = Phone.shown.get(1);
        Phone.show(menu);
        // The connection's address pattern rejects the letters, so nothing is sent or printed.
        assertEquals("", send("12ab", "Try this game"));
        // Leaves time for a late notice to appear before checking that the menu is still current.
        Thread.sleep(200);
        assertSame(menu, Phone.current());
    }
}
