/*
 * UP on the menu's starting item wraps to the last one, which quits; the test waits until
 * MicroEmulator's launcher replaces the MIDlet.
 */
package crumble;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class QuitTest {

    @Test
    public void quitDestroysTheMidlet() {
        CrumbleMidlet midlet = Phone.start();
        Phone.press(Canvas.UP);
        Phone.press(Canvas.FIRE);
        Phone.await("the launcher", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
