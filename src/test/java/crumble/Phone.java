package crumble;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet headless in MicroEmulator, once a JVM, and works its keys and commands as the
 * phone does.
 */
final class Phone {

    static CrumbleMidlet midlet;
    /** The screens shown from the start until the menu, in order. */
    static final List<Displayable> shown = new ArrayList<Displayable>();
    /** The addresses the MIDlet handed to the phone with platformRequest. */
    static final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();

    static CrumbleMidlet start() {
        // Only messages starting with "MIDlet requests" count; the address is taken as the text
        // after its last space.
        Message.addListener((level, title, text, e) -> {
            if (text.startsWith("MIDlet requests")) {
                requests.add(text.substring(text.lastIndexOf(' ') + 1));
            }
        });
        Headless.main(new String[] {"--usesystemclassloader", "crumble.CrumbleMidlet"});
        midlet = (CrumbleMidlet) MIDletBridge.getCurrentMIDlet();
        // Records each new current screen while polling, so shown lists the splash then the menu;
        // a screen shown and replaced between two polls 5 ms apart is missed.
        await("the menu and the messages", () -> {
            Displayable screen = current();
            if (screen != null && (shown.isEmpty() || shown.get(shown.size() - 1) != screen)) {
                shown.add(screen);
            }
            // Waits for Messages.init too, so tests can read smsStatus.
            return screen instanceof MenuCanvas && Messages.smsStatus != null;
        });
        return midlet;
    }

    /** Fire on the menu's first item, Start Game; returns the game screen once it is measured. */
    static GameCanvas openGame() {
        press(Canvas.FIRE);
        // Waiting for initialized keeps tests from reading the screen's sizes before it is
        // measured.
        await("the game screen", () -> current() instanceof GameCanvas && (Boolean) get(current(), "initialized"));
        return (GameCanvas) current();
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static void show(Displayable screen) {
        Display.getDisplay(midlet).setCurrent(screen);
        // setCurrent takes effect later, so wait for it, then settle so the events of showing it
        // are handled.
        await("the screen shown", () -> current() == screen);
        settle(Display.getDisplay(midlet));
    }

    static void await(String what, BooleanSupplier done) {
        // Ten seconds, polled every 5 ms; a timeout fails the test naming what was awaited.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next address handed to the phone. */
    static String request() throws InterruptedException {
        // Waits up to ten seconds; addresses queue up, so each call takes the oldest one not yet
        // read.
        String url = requests.poll(10, TimeUnit.SECONDS);
        if (url == null) {
            fail("no platformRequest");
        }
        return url;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Presses and releases the key of a game action, and waits until the screen has handled it or
     * the MIDlet is gone.
     */
    static void press(int gameAction) {
        // The key code comes from the current screen, which must be a Canvas.
        int key = ((Canvas) current()).getKeyCode(gameAction);
        DisplayAccess display = display();
        Display screen = Display.getDisplay(midlet);
        // Both press and release are sent, as a real key gives both.
        display.keyPressed(key);
        display.keyReleased(key);
        settle(screen);
    }

    /** Waits until the display has handled the events queued so far, or the MIDlet is gone. */
    private static void settle(Display screen) {
        CountDownLatch handled = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opens once they are
        // handled.
        screen.callSerially(handled::countDown);
        // A MIDlet that has quit never runs the callback, so a change of current MIDlet also ends
        // the wait.
        await("the events handled", () -> handled.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /** The labels of the current screen's commands, sorted. */
    static List<String> commands() {
        List<String> labels = new ArrayList<String>();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        // Sorted so tests can compare lists whatever order the commands were added in.
        Collections.sort(labels);
        return labels;
    }

    /** Chooses the command with this label on the current screen. */
    static void command(String label) {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                // Only the first command with this label is chosen.
                display().commandAction(command, current());
                return;
            }
        }
        fail("no command " + label + " in " + commands());
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, not its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            // Lets tests read and write private fields.
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }
}
