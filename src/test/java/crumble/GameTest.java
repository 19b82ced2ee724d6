/*
 * Plays a game through emulated keys and commands, with one game screen per class and a new game
 * before each test. Each test starts the game and pushes lastDropTime far ahead, so the game
 * thread drops no row mid-test. Drop tests set it to zero and poll the grid until the drop shows.
 * The test's own comments put column c of row r at index r*10+c, as column 2 of row 16 is cell
 * 162.
 */
package crumble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

    /**
     * Static, so the screen is opened once for the class and each test reuses it.
     */
    private static GameCanvas game;
    /**
     * The canvas's own array, not a copy, so writes here change the field the game plays on.
     */
    private int[] grid;

    @BeforeClass
    public static void openGame() {
        Phone.start();
        game = Phone.openGame();
    }

    /** A new game on the game screen, with the drop timer held. */
    @Before
    public void newGame() {
        Phone.show(game);
        // Starting and holding drops under the canvas's lock means code that also locks the canvas
        // never sees the new game with its timer still live.
        synchronized (game) {
            game.startGame();
            holdDrops();
        }
        // Fetched after startGame, so each test holds the array the new game uses.
        grid = (int[]) Phone.get(game, "grid");
    }

    private void holdDrops() {
        // Half of Long.MAX_VALUE leaves room to add about 4.6e18 ms to it before the long wraps.
        game.lastDropTime = Long.MAX_VALUE / 2;
    }

    /**
     * Sets the cursor by reflection instead of stepping it with keys, then presses FIRE on that
     * cell.
     */
    private void fireAt(int col, int row) {
        Phone.set(game, "cursorCol", col);
        Phone.set(game, "cursorRow", row);
        Phone.press(Canvas.FIRE);
    }

    @Test
    public void cursorMovesAndStopsAtTheEdgesOfThePlayableRows() {
        Phone.press(Canvas.RIGHT);
        assertEquals(1, Phone.get(game, "cursorCol"));
        // One DOWN from the start reaches row 16, so the cursor starts on row 15.
        Phone.press(Canvas.DOWN);
        assertEquals(16, Phone.get(game, "cursorRow"));
        // Twenty of each is more than enough from column 1 and row 16, so ending at 0 and 0 shows
        // both axes stop at the edge.
        for (int i = 0; i < 20; i++) {
            Phone.press(Canvas.UP);
            Phone.press(Canvas.LEFT);
        }
        assertEquals(0, Phone.get(game, "cursorRow"));
        assertEquals(0, Phone.get(game, "cursorCol"));
        // Twelve presses from column 0 would pass column 9; stopping there shows ten columns.
        for (int i = 0; i < 12; i++) {
            Phone.press(Canvas.RIGHT);
        }
        assertEquals(9, Phone.get(game, "cursorCol"));
    }

    @Test
    public void fireClearsAGroupOfThreeOrMore() {
        // Row 16: green at column 2, red at 3 and 4; red above column 4 and orange above that.
        grid[162] = 3;
        grid[163] = 1;
        grid[164] = 1;
        grid[154] = 1;
        grid[144] = 2;
        fireAt(3, 16);
        // The red cells 163, 164 and 154 touch, giving a group of three worth 75 at level 1.
        assertEquals(75, Phone.get(game, "score"));
        int[] after = new int[190];
        Arrays.fill(after, 0, 180, 99);
        // Orange fell to the bottom; the emptied column 3 closed toward the centre.
        after[164] = 2;
        after[163] = 3;
        assertArrayEquals(after, grid);

        // A group holding cell 0, the top-left cell.
        grid[0] = 2;
        grid[10] = 2;
        grid[20] = 2;
        // Firing on row 2, the group's lowest cell, still clears cell 0 two rows up; the second
        // three-cell group adds another 75, making 150.
        fireAt(0, 2);
        assertEquals(150, Phone.get(game, "score"));
        assertEquals(99, grid[0]);
    }

    @Test
    public void fireLeavesAGroupOfTwoAndAnEmptyCell() {
        grid[160] = 1;
        grid[161] = 1;
        // Copied before both fires, so any change, even one moved cell, fails the comparison.
        int[] before = grid.clone();
        fireAt(0, 16);
        fireAt(5, 16);
        assertArrayEquals(before, grid);
        assertEquals(0, Phone.get(game, "score"));
    }

    @Test
    public void pauseShowsThePausedScreenAndStartResumes() {
        // Pause clears gameRunning as well as setting paused, and swaps Pause for Start in the
        // commands.
        Phone.command("Pause");
        assertTrue(game.paused);
        assertFalse(GameCanvas.gameRunning);
        assertEquals(Arrays.asList("Exit", "More", "Start"), Phone.commands());
        Phone.command("Start");
        assertFalse(game.paused);
        assertTrue(GameCanvas.gameRunning);
        assertEquals(Arrays.asList("Exit", "More", "Pause"), Phone.commands());
    }

    @Test
    public void dropMovesTheFieldUpAndBringsInTheWaitingRow() {
        // The canvas's own array, so filling it decides the row the drop brings in.
        int[] waiting = (int[]) Phone.get(game, "nextRow");
        Arrays.fill(waiting, 0, 10, 2);
        grid[165] = 1;
        // Zero puts the last drop long in the past, so the next one is due at once.
        game.lastDropTime = 0;
        // The game thread drops now; the last cell of the waiting row is the last one it moves in.
        Phone.await("the drop", () -> grid[169] == 2);
        // Held again at once, so a second drop cannot shift the rows checked below.
        holdDrops();
        // The block at 165 in row 16 moved up one row, to 155.
        assertEquals(1, grid[155]);
        for (int i = 160; i < 170; i++) {
            assertEquals(2, grid[i]);
        }
    }

    @Test
    public void aBlockInTheTopRowEndsTheGame() {
        grid[5] = 1;
        grid[165] = 1;
        game.lastDropTime = 0;
        // Read from the midlet by reflection to watch the state of the game loop's thread.
        Thread thread = (Thread) Phone.get(Phone.midlet, "gameThread");
        // Once game over, the game thread has set the commands when it waits again.
        Phone.await("the game over", () -> GameCanvas.gameOver && thread.getState() == Thread.State.TIMED_WAITING);
        assertTrue(GameCanvas.gameOver);
        assertFalse(GameCanvas.gameRunning);
        // The bottom block is still at 165, not lifted to 155 as in the drop test.
        assertEquals(1, grid[165]);
        assertEquals(Arrays.asList("Exit", "More", "Start"), Phone.commands());
        Phone.command("Start");
        assertTrue(GameCanvas.gameRunning);
        assertFalse(GameCanvas.gameOver);
        // Start after game over gives a new field, so the top-row block is gone.
        assertEquals(99, grid[5]);
    }

    @Test
    public void exitGoesToTheMenuAndMoreOpensTheSite() throws InterruptedException {
        Phone.command("More");
        // More hands siteUrl to the phone, which Phone collects from the emulator's messages.
        assertEquals(MenuCanvas.siteUrl, Phone.request());
        Phone.command("Exit");
        // The switch to the menu comes later on another thread, so the test polls rather than
        // checking once.
        Phone.await("the menu", () -> Phone.current() instanceof MenuCanvas);
    }
}
