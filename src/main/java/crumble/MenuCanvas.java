/*
 * Shows a full-screen list of ten text entries over a background image, moves a highlighted
 * selection with the up and down game actions, and on fire either starts the game through the
 * midlet, asks the platform to open a link, or shuts the midlet down. Whether the screen is
 * narrower than 240 pixels decides the font, the spacing and whether the background is scaled.
 */
package crumble;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 *  Main menu
 */
public final class MenuCanvas extends Canvas {

    private CrumbleMidlet midlet;

    private String[] menuItems = new String[10];
    private final Font menuFont;
    private Image backgroundImage;

    /**
     * Index into menuItems of the highlighted entry, kept in 0 to 9.
     */
    private int selectedIndex = 0;

    /**
     * Public and static so the midlet's More command opens the same address.
     */
    public static String siteUrl = "http://home.example";

    private String currentItem;
    private int textX;
    private int textY;
    private int topMargin;
    private int lineSpacing;

    public MenuCanvas(CrumbleMidlet midlet) {
        this.setFullScreenMode(true);

        this.midlet = midlet;

        // A failed load is ignored and leaves the image unset.
        try {
            backgroundImage = Image.createImage("/menubg.png");
        } catch (IOException ex) {
        }

        menuItems[0] = "Start Game";

	menuItems[1] = "More Game / Application";
	menuItems[2] = "Chat";
	menuItems[3] = "Music / MP3";
	menuItems[4] = "+18";

        menuItems[5] = "Wapfriend";
        menuItems[6] = "Wapto.Me Free Wap Site";
	menuItems[7] = "Votfo Picture Voting";
	menuItems[8] = "More";
	
        menuItems[9] = "Quit";

        // Narrow screens get the small font, tighter spacing and a background scaled to the screen
        // width with its aspect ratio kept: a 240 by 320 image on a 176-pixel screen becomes 176
        // by 234.
        if (getWidth() < 240) {
            menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            textX = 7;
            topMargin = 5;
            lineSpacing = 18;

            int orgWidth = backgroundImage.getWidth();
            int orgHeight = backgroundImage.getHeight();

            int newWidth = getWidth();
            int newHeight = (newWidth * orgHeight) / orgWidth;

            backgroundImage = scaleImage(backgroundImage, newWidth, newHeight);
        } else {
            menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            textX = 7;
            topMargin = 15;
            lineSpacing = 25;
        }
    }

    protected final void paint(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);

        g.setColor(0xffffff);
        g.setFont(menuFont);

        for (int i = 0; i < menuItems.length; ++i) {
            if (i == selectedIndex) {
                // The selected entry is drawn in yellow, all others in white.
                g.setColor(0xffd800);
            } else {
                g.setColor(0xffffff);
            }

            currentItem = menuItems[i];
            // Entry i sits at (i + 1) * lineSpacing + topMargin: on a narrow screen the first
            // entry is at 23 and the last at 185.
            textY = ((i + 1) * lineSpacing) + topMargin;
            g.drawString(currentItem, textX, textY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Selection wraps at both ends; fire dispatches on the selected index, and every key press
     * ends with a repaint.
     */
    protected final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = menuItems.length - 1;
                }
                break;
            case Canvas.DOWN:
                selectedIndex++;
                if (selectedIndex > (menuItems.length - 1)) {
                    selectedIndex = 0;
                }
                break;
            case Canvas.FIRE:
                switch (selectedIndex) {
                    case 0:
                        midlet.StartTheGame();
                        break;
					case 1:
						// Link entries ask the platform to open an address and ignore a failure to
						// find a handler.
						try {
                            midlet.platformRequest("http://catalog.example");
                        } catch (ConnectionNotFoundException ex) {
                            // ignore
                        }
                        break;
					

					case 2:
						try {
                            midlet.platformRequest("http://talk.example");
                        } catch (ConnectionNotFoundException ex) {
                            // ignore
                        }
                        break;
					case 3:
						try {
                            midlet.platformRequest("http://audio.example");
                        } catch (ConnectionNotFoundException ex) {
                            // ignore
                        }
                        break;
					case 4:
						try {
                            midlet.platformRequest("http://adult.example");
                        } catch (ConnectionNotFoundException ex) {
                            // ignore
                        }
                        break;

					case 5:
						try {
                            midlet.platformRequest("http://social.example");
                        } catch (ConnectionNotFoundException ex) {
                            // ignore
                        }
                        break;
                    case 6:
						try {
                            midlet.platformRequest("http://hosting.example");
                        } catch (ConnectionNotFoundException ex) {
                            // ignore
                        }
                        break;
                    case 7:
						try {
                            midlet.platformRequest("http://polls.example");
                        } catch (ConnectionNotFoundException ex) {
                            // ignore
                        }
                        break;
                    case 8:
						try {
                            midlet.platformRequest(MenuCanvas.siteUrl);
                        } catch (ConnectionNotFoundException ex) {
                            // ignore
                        }
                        break;
					case 9:
                        // Quit releases the midlet's references, then tells the platform the
                        // midlet is destroyed.
                        try {
                            midlet.destroyApp(true);
                        } catch (MIDletStateChangeException e) {
                            e.printStackTrace();
                        }
                        midlet.notifyDestroyed();
                        break;
                }
                break;
        }
        this.repaint();
    }

    /**
     * Nearest-neighbour resize: target pixel (i, j) copies source pixel (i * srcW / w, j * srcH /
     * h), so shrinking a 200-wide image to 100 takes every second column. The result is created
     * with alpha processing on.
     */
    private static Image scaleImage(Image img, int w, int h) {
        int[] rgb = new int[w * h];
        int[] rgb2 = new int[img.getWidth() * img.getHeight()];

        img.getRGB(rgb2, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                rgb[(j * w + i)] = rgb2[((j * img.getHeight()) / h * img.getWidth() + i * img.getWidth() / w)];
            }
        }

        return Image.createRGBImage(rgb, w, h, true);
    }
}
