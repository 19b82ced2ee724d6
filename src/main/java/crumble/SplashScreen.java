/*
 * Paints the name "Crumble" in white on a black full-screen canvas, and starts a thread that
 * sleeps two seconds and then calls the midlet's splashScreenDone.
 */
package crumble;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown at start; after a short while it hands over to the menu.
 */
public final class SplashScreen extends Canvas implements Runnable {

    private CrumbleMidlet midlet;

    public SplashScreen(CrumbleMidlet midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        new Thread(this).start();
    }

    public final void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        // Reached even when the sleep is interrupted, so the menu still follows.
        midlet.splashScreenDone();
    }

    protected final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        // TOP with HCENTER puts the text's top edge at mid-height, so it sits just below the
        // centre.
        g.drawString("Crumble", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }
}
