/*
 * Opens the game from the menu and checks that the screen waits idle with its layout fitting the
 * canvas, then that Start begins a fresh game at level 1 with no score.
 */
package crumble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class GameStartTest {

    @Test
    public void gameScreenOpensIdleAndStartBeginsANewGame() {
        Phone.start();
        GameCanvas game = Phone.openGame();
        assertFalse(GameCanvas.gameRunning || GameCanvas.gameOver || game.paused);
        // The field, the waiting row and the Level and Score line fit the canvas.
        int textHeight = ((Font) Phone.get(game, "font")).getHeight();
        // The bottom of the field plus one line of the canvas font must not pass the canvas
        // height, or the Level and Score line would be cut off.
        assertTrue((int) Phone.get(game, "gridBottom") + textHeight <= game.getHeight());
        assertEquals(game.getWidth(), Phone.get(game, "canvasWidth"));

        Phone.command("Start");
        assertTrue(GameCanvas.gameRunning);
        // The game's 190-cell grid after Start has cells 0 to 179 at 99, the value GameTest sees
        // in a cleared cell, and the last ten at zero.
        int[] empty = new int[190];
        Arrays.fill(empty, 0, 180, 99);
        assertArrayEquals(empty, (int[]) Phone.get(game, "grid"));
        assertEquals(1, Phone.get(game, "level"));
        assertEquals(0, Phone.get(game, "score"));
        // Phone.commands sorts the labels, so this order holds whatever order the screen added
        // them in.
        assertEquals(Arrays.asList("Exit", "More", "Pause"), Phone.commands());
    }
}
