/*
 * Checks the start-up order and the menu's handling of keys: splash then menu, wrap-around
 * selection, link items that hand an address to the phone, and Start Game. Before each test the
 * menu is shown again and selectedIndex reset to 0 by reflection, so no test depends on where
 * another left the menu.
 */
package crumble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    private static MenuCanvas menu;

    @BeforeClass
    public static void start() {
        Phone.start();
        menu = (MenuCanvas) Phone.current();
    }

    @Before
    public void showMenuOnFirstItem() {
        Phone.show(menu);
        Phone.set(menu, "selectedIndex", 0);
    }

    @Test
    public void startShowsSplashThenMenu() {
        // Phone.start records each new screen until the menu appears, so two entries mean nothing
        // came between the splash and the menu.
        assertEquals(2, Phone.shown.size());
        assertTrue(Phone.shown.get(0) instanceof SplashScreen);
        assertSame(menu, Phone.shown.get(1));
    }

    @Test
    public void upOnFirstItemWrapsToLastAndDownBack() {
        Phone.press(Canvas.UP);
        // UP from item 0 lands on 9, so the menu has ten items, 0 to 9.
        assertEquals(9, Phone.get(menu, "selectedIndex"));
        Phone.press(Canvas.DOWN);
        assertEquals(0, Phone.get(menu, "selectedIndex"));
    }

    @Test
    public void linkItemsHandTheirAddressToThePhone() throws InterruptedException {
        Set<String> addresses = new HashSet<String>();
        String address = null;
        // Items 1 to 8 must each give a different http address, the last being siteUrl, and leave
        // the menu on screen.
        for (int item = 1; item <= 8; item++) {
            Phone.press(Canvas.DOWN);
            Phone.press(Canvas.FIRE);
            address = Phone.request();
            assertTrue(address, address.startsWith("http://"));
            addresses.add(address);
            assertSame(menu, Phone.current());
        }
        assertEquals(8, addresses.size());
        assertEquals(MenuCanvas.siteUrl, address);
    }

    @Test
    public void startGameShowsTheGameScreen() {
        // openGame presses FIRE, which opens the game because @Before selected item 0.
        Phone.openGame();
        assertEquals(Arrays.asList("Exit", "More", "Start"), Phone.commands());
    }
}
