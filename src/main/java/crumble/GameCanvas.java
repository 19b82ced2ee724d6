/*
 * Runs a falling-block puzzle on a canvas: a 10-column field whose rows rise one step at a time
 * from a preview row, where the player moves a cursor and clears groups of same-coloured blocks.
 * The game thread calls tick in a loop, which pushes the preview row into the field or ends the
 * game when the top row is occupied, then refills the preview column by column until the drop
 * interval has passed. Key presses move the cursor and, on fire, flood-fill, clear, drop and
 * compact blocks. Paint draws whichever screen the shared static flags select. startGame and tick
 * need the first paint to have run, since that paint allocates the arrays and the random source.
 */
package crumble;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {

    /**
     * Captured once on the first paint and OR-ed together as the anchor for every drawString and
     * drawImage call.
     */
    private static int clipX;
    private static int clipY;
    private static int canvasWidth;
    private static int canvasHeight;
    Display display;
    private CrumbleMidlet midlet;
    private int tickCounter;
    private boolean upHeld;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean fireHeld;
    /**
     * Static so the midlet can read and set them directly; running means the field is live, over
     * means a block reached the top row.
     */
    static boolean gameRunning;
    static boolean gameOver;
    /**
     * Set by the midlet's pause and start commands; selects the pause screen in paint.
     */
    public boolean paused;
    private Random random;
    /**
     * False until the first paint, which only sets up layout, arrays and the random source before
     * returning.
     */
    private boolean initialized;
    private int level;
    private int cursorCol;
    private int cursorRow;
    /**
     * Milliseconds between rises of the field; 8100 at start, then recomputed from the level as
     * cells are cleared.
     */
    private long dropInterval;
    private int cellsCleared;
    private Font font;
    /**
     * True when the platform does not double-buffer, so paint draws into buffer and copies it to
     * the screen in one step.
     */
    private boolean useBuffer;
    private Image buffer;
    private int score;
    /**
     * Time of the last rise; public so the midlet can move it forward by the paused duration on
     * resume, keeping the elapsed part of the interval unchanged.
     */
    public long lastDropTime;
    /**
     * Field cells indexed col + row * 10; 99 marks an empty cell and 0 to 3 are block types. Rows
     * 0 to 16 are playable and row 17 lies under the preview band.
     */
    private int[] grid;
    /**
     * Preview row filled column by column before each rise; only indices 0 to 9 are used, with 99
     * meaning not yet generated.
     */
    private int[] nextRow;
    private int cellWidth;
    private int cellHeight;
    private int gridBottom;

    public GameCanvas(CrumbleMidlet midlet) {
        this.display=Display.getDisplay(midlet);
        this.midlet = midlet;

        initialized = false;
        gameRunning = false;
        useBuffer = false;
    }

    public final void paint(Graphics g) {
		
		String title="Brick Destroy v1.0";
		
        Graphics g2 = null;
        if (!initialized) {

            if (!isDoubleBuffered()) {
                useBuffer = true;
            }
            font = g.getFont();

            clipX = g.getClipX();
            clipY = g.getClipY();
            canvasWidth = getWidth();
            canvasHeight = getHeight();

            font = Font.getFont(font.getFace(), font.getStyle(), Font.SIZE_SMALL);
            g.setFont(font);

            grid = new int[190];

            nextRow = new int[20];
            // Cells span the full canvas width and share the height left after one text line plus
            // two pixels, over 18 rows.
            cellWidth = canvasWidth / 10;
            // For a 176 by 208 canvas with a 14-pixel font: cellHeight = (208 - 14 - 2) / 18 = 10,
            // gridBottom = 180 and cellWidth = 17, leaving 28 pixels below the grid for the status
            // line.
            cellHeight = (canvasHeight - font.getHeight() - 2) / 18;
            gridBottom = cellHeight * 18 ;
            if (useBuffer) {
                buffer = Image.createImage(canvasWidth, canvasHeight);
            }
            random = new Random(System.currentTimeMillis());
            for (int i = 0; i < 10; i++) {
                nextRow[i] = randomBlock(4);
            }
            paused = false;
            initialized = true;
            return;
        }
        if (useBuffer) {
            g2 = g;
            g = buffer.getGraphics();
            g.setFont(font);
        }
        g.setFont(font);
		// Title screen, shown only while no game has started, been paused or ended.
		if (!gameRunning && !gameOver && !paused) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(0, 0, 0);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // Each screen also replaces the font field, so later centring and the final setFont
            // use the monospace small font.
            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.drawString(title, canvasWidth / 2 -
            font.stringWidth(title) / 2, font.getHeight(),
            clipX | clipY);			
            g.drawString("Press Start to New Game",canvasWidth / 2 -
            font.stringWidth("Press Start to New Game") / 2, canvasHeight - canvasHeight / 5,
            clipX | clipY);
			
        }
        if (paused) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(0, 0, 0);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.drawString(title, canvasWidth / 2 -
            font.stringWidth(title) / 2, font.getHeight(),
            clipX | clipY); 
            g.drawString("Press Start to Continue", 
            canvasWidth / 2 -
            font.stringWidth("Press Start to Continue") / 2,
            canvasHeight - canvasHeight / 5,
            clipX | clipY);
        }
        // Score keeps its final value here until startGame resets it.
        if (gameOver) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(0, 0, 0);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        	g.drawString(title, canvasWidth / 2 -
            font.stringWidth(title) / 2, font.getHeight(),
            clipX | clipY); 
			
			g.drawString("Score: " + score,
            canvasWidth / 2 -
            font.stringWidth("Score: " + score) / 2, font.getHeight() *2,
            clipX | clipY);    
            g.drawString("Press Start to New Game",canvasWidth / 2 -
            font.stringWidth("Press Start to New Game") / 2, font.getHeight() *3,
            clipX | clipY);
        }
        if (gameRunning) {
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setColor(0, 0, 0);
            // Black playfield, then a grey band over row 17 for the preview, then a white strip
            // below gridBottom for level and score.
            g.fillRect(0, 0, canvasWidth, gridBottom);
            g.setColor(136, 136, 136);
            g.fillRect(0, cellHeight * 17, canvasWidth, cellHeight);           
            g.setColor(255, 255, 255);
            g.fillRect(0, gridBottom, canvasWidth, canvasHeight-gridBottom);
            // Row 17 is skipped because the preview band takes its place; empty cells show the
            // black background.
            for (int col = 0; col < 10; col++) {
                for (int row = 0; row < 18 - 1; row++) {
                    if (grid[col + row * 10] != 99) {
                        int type = grid[col + row * 10];
                        if (type == 1) {
                            g.setColor(221, 51, 51);	
                        }
                        if (type == 0) {
                            g.setColor(51, 51, 221);
                        }
                        if (type == 3) {
                            g.setColor(20, 255, 20);
                        }
                        if (type == 2) {
                            g.setColor(228, 144, 15);
                        }
						if (type == 9) {
							g.setColor(162, 66, 63);
						}                        
                        g.fillRect(col * cellWidth, row * cellHeight, cellWidth, cellHeight);
                    }
                }
            }

            g.setColor(0, 0, 0);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.drawString("Level:" + level, 0, canvasHeight - font.getHeight(), clipX | clipY);
            g.drawString("Score:" + score, canvasWidth - font.stringWidth("Score:" + score), canvasHeight - font.getHeight(), clipX | clipY);

            for (int col = 0; col < 10; col++) {
                if (nextRow[col] != 99) {
                    int type2 = nextRow[col];
                    if (type2 == 1) {
                       g.setColor(221, 51, 51);	
                    }
                    if (type2 == 0) {
                        g.setColor(51, 51, 221);
                    }
                    if (type2 == 3) {
                        g.setColor(20, 255, 20);
                    }
                    if (type2 == 2) {
                        g.setColor(228, 144, 15);
                    }
					 if (type2 == 9) {
						g.setColor(162, 66, 63);
					}                    
                    // Preview blocks are inset by one pixel on each side so they stand apart from
                    // blocks already in the field.
                    g.fillRect(col * cellWidth + 1, (18 - 1) * cellHeight + 1, cellWidth - 2, cellHeight - 2);
                }
            }

            g.setColor(255, 255, 255);
            // The cursor is a white outline one cell in size at the current column and row.
            g.drawRect(cursorCol * cellWidth, cursorRow * cellHeight, cellWidth, cellHeight);
        }

        g.setFont(font);
        if (useBuffer) {
            // Copies the finished off-screen image to the real screen in one draw.
            g2.drawImage(buffer, 0, 0, clipX | clipY);
        }
    }

    /**
     * One step of the game loop: records the rise time, then either ends the game or shifts the
     * field up, then waits until the drop interval has elapsed while the game runs, or keeps
     * waiting while it does not.
     */
    final void tick() {
	  lastDropTime = System.currentTimeMillis();
     
      repaint();
        if (gameRunning) {
            boolean loss = false;
            for (int i = 0; i < 10; i++) {
                // Any block left in row 0 means the field cannot rise further, so the game ends
                // instead of shifting.
                if (grid[i] != 99) {
                    loss = true;
                    gameOver = true;
                    gameRunning = false;
                    midlet.setMyNewGameCommand();
                }
            }
            if (!loss) {
                // shift the field up one row and append the waiting row
                for (int i = 0; i < 170; i++) {
                    // Each cell takes the one a row below; row 16 is then overwritten by the
                    // preview, so the preview becomes the new bottom playable row.
                    grid[i] = grid[i + 10];
                }
                for (int i = 0; i < 10; i++) {
                    grid[i + 160] = nextRow[i];
                }
                // Emptying the preview lets the wait loop below regenerate it column by column.
                for (int i = 0; i < 10; i++) {
                    nextRow[i] = 99;
                }
            }
        }

        // Exits only once dropInterval milliseconds have passed since lastDropTime with the game
        // running, so while paused, over or not yet started the thread stays in this loop.
        while ((System.currentTimeMillis() - lastDropTime < dropInterval) || !gameRunning) {
            if (gameRunning) {
                for (int i = 0; i < 10; i++) {
                    // Column i is generated once elapsed time exceeds i tenths of the interval:
                    // with 7700 ms, column 0 appears at once and column 9 after 6930 ms, so the
                    // preview fills left to right before the rise.
                    if (System.currentTimeMillis() - lastDropTime > i * (dropInterval / 10) && nextRow[i] == 99) {
                        nextRow[i] = randomBlock(4);
                    }
                }
            }
            synchronized (this) {
                try {
                    // Only every third pass repaints and waits 1 ms on this object's monitor; the
                    // other passes go straight back to the time check.
                    if (tickCounter == 2) {
                        tickCounter = 0;
                        repaint();
                        wait(1);
                    } else {
                        tickCounter++;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Clears the held flag for the released key so its next press acts again; keyPressed ignores a
     * key while its flag is set.
     */
    public final void keyReleased(int keyCode) {
        if (gameRunning && !gameOver) {
            if (keyCode == -4 || keyCode == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                rightHeld = false;
            }
            if (keyCode == -3 || keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                leftHeld = false;
            }
            if (keyCode == -1 || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
                upHeld = false;
            }
            if (keyCode == -2 || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
                downHeld = false;
            }
            if (keyCode == -5 || keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                fireHeld = false;
            }
        }
    }

    /**
     * Each direction moves the cursor one cell per press, clamped to columns 0 to 9 and rows 0 to
     * 16; fire tries to clear the group under the cursor.
     */
    public final void keyPressed(int keyCode) {
        if (gameRunning && !gameOver) {
            if (!rightHeld && (keyCode == -4 || keyCode == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)) {
                cursorCol++;
                if (cursorCol > 9) {
                    cursorCol = 9;
                }
                rightHeld = true;
            }
            if (!leftHeld && (keyCode == -3 || keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)) {
                cursorCol--;
                if (cursorCol < 0) {
                    cursorCol = 0;
                }
                leftHeld = true;
            }
            if (!upHeld && (keyCode == -1 || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP)) {
                cursorRow--;
                if (cursorRow < 0) {
                    cursorRow = 0;
                }
                upHeld = true;
            }
            if (!downHeld && (keyCode == -2 || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN)) {
                cursorRow++;
                if (cursorRow > 17 - 1) {
                    cursorRow = 17 - 1;
                }
                downHeld = true;
            }
            if (!fireHeld && (keyCode == -5 || keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)) {
                // 50 matches no block type, and with an empty cursor cell the list stays empty, so
                // nothing is cleared.
                int groupType = 50;
                int[] group = new int[100];
                int r = 0;
                
                if (grid[cursorCol + cursorRow * 10] != 99) {
                    group[r] = cursorCol + cursorRow * 10;
                    r++;
                    groupType = grid[cursorCol + cursorRow * 10];
                }

                // collect all connected cells of the same type
                for (int y = 0; r > y; y++) {
                   
                    // Breadth-first scan: each listed cell checks its four neighbours and appends
                    // any of the same type not yet listed, until the scan index catches up with
                    // the list length. Downward moves stay inside indices below 170.
                    if (group[y] + 10 < 170) {
                        boolean listed = false;
                         for (int z = 0; z < r; z++) {
                        if (group[z] == group[y] + 10) {
                        listed = true;
                            }
                        }
                        if (!listed) {
						if (grid[group[y] + 10] == groupType) {
                        group[r] = group[y] + 10;
                        r++;
                            }
                        }
                    }
                    if (group[y] - 10 >= 0) {
                       boolean listed = false;
                         for (int z = 0; z < r; z++) {
                         if (group[z] == group[y] - 10) {
                         listed = true;
                            }
                        }
                        if (!listed) {
						if (grid[group[y] - 10] == groupType) {
                        group[r] = group[y] - 10;
                        r++;
                            }
                        }
                    }
                    // A right neighbour counts only in the same row: for cell 29, 30 / 10 = 3
                    // differs from 29 / 10 = 2, so it is skipped.
                    if ((group[y] + 1) / 10 == group[y] / 10) {
                    boolean listed = false;
                        for (int z = 0; z < r; z++) {
                        if (group[z] == group[y] + 1) {
                        listed = true;
                            }
                        }
                        if (!listed) {
						if (grid[group[y] + 1] == groupType) {
                        group[r] = group[y] + 1;
                        r++;
                            }
                        }
                    }
                    // Same row test for the left neighbour: for cell 20, 19 / 10 = 1 differs from
                    // 20 / 10 = 2.
                    if (group[y] > 0 && (group[y] - 1) / 10 == group[y] / 10) {
				    boolean listed = false;
                        for (int z = 0; z < r; z++) {
                        if (group[z] == group[y] - 1) {
                        listed = true;
                            }
                        }
                        if (!listed) {
					    if (grid[group[y] - 1] == groupType) {
                        group[r] = group[y] - 1;
                        r++;
                            }
                        }
                    }
                }
                
                // Only groups of three or more cells are cleared.
                if (r > 2) {
                    for (int n = 0; n < r; n++) {
                        grid[group[n]] = 99;
                        // Score and level update per cell, so a group crossing a multiple of 30
                        // scores its later cells at the new level. At 30 cleared the level becomes
                        // 2 and the interval 7000 - 600 + 1000 = 7400 ms, falling 300 ms per level
                        // to a floor of 1000 ms from level 24.
                        score = score + 25 * level;
                        cellsCleared++;
                        level = (cellsCleared / 30) + 1;
                        dropInterval = 7000 - level * 300;
                        if (dropInterval < 0) {
                            dropInterval = 0;
                        }
                        dropInterval = dropInterval + 1000;
                    }

                    // let blocks fall into emptied cells
                    for (int k = 0; k < 16; k++) {
                        // Each pass moves every block with a gap beneath it down one row, scanning
                        // bottom-up from index 169 to 10; 16 passes are enough for a block in row
                        // 0 to reach row 16.
                        for (int idx = 17 * 10 - 1; idx >= 10; idx--) {
                            if (grid[idx] == 99) {
                                grid[idx] = grid[idx - 10];
                                grid[idx - 10] = 99;
                            }
                        }
                    }

					// close empty columns in the left half towards the centre
					for (int col = 0; col < 5; col++) {
					   int empty = 0;
                       for (int row = 0; row < 17; row++) {
				       if (grid[row * 10 + col] == 99) {
                       empty++;
						}
					}
					// A fully empty column in the left half pulls every column to its left one
					// step right, leaving column 0 empty.
					if (empty == 17) {
					 int z = col;
					 while (z > 0) {
                     for (int row = 0; row < 17; row++) {
                        grid[row * 10 + z] = grid[row * 10 + z - 1];
                        grid[row * 10 + z - 1] = 99;
                       }
                      z--;
						}
					}
                }
				
				// close empty columns in the right half towards the centre
				for (int col = 9; col > 4; col--) {
					   int empty = 0;
                       for (int row = 0; row < 17; row++) {
				       if (grid[row * 10 + col] == 99) {
                       empty++;
						}
					}
					// A fully empty column in the right half pulls every column to its right one
					// step left, leaving column 9 empty.
					if (empty == 17) {
					 int z = col;
					 while (z < 9) {
                     for (int row = 0; row < 17; row++) {
                        grid[row * 10 + z] = grid[row * 10 + z + 1];
                        grid[row * 10 + z + 1] = 99;
                       }
                      z++;
						}
					}
                }
            }
             // Set even when nothing was cleared, so fire must be released before it acts again.
             fireHeld = true;
            }						
        }
    }

    /**
     * Resets score, level, interval, field and cursor, refills the preview and swaps the midlet to
     * its pause command before raising the running flag. The starting interval of 8100 ms holds
     * until the first clear recomputes it.
     */
    public final void startGame() {
        tickCounter = 0;
        level = 1;
        score = 0;
        cellsCleared = 0;
        dropInterval = 8100;
        // Clears indices 0 to 179, including the row under the preview band.
        for (int idx = 0; idx < 18 * 10; idx++) {
            grid[idx] = 99;
        }
        cursorCol = 0;
        // The cursor starts at the bottom-left playable cell, row 16.
        cursorRow = 17 - 1;
        for (int col = 0; col < 10; col++) {
            nextRow[col] = randomBlock(4);
        }
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;
        fireHeld = false;
        midlet.setMyPauseCommand();
        gameOver = false;
        gameRunning = true;
    }

    /**
     * nextInt() % 4 lies in -3 to 3; negatives are shifted up by 4, so -3 becomes 1 and every
     * result falls in 0 to 3.
     */
    private int randomBlock(int maxType) {
        int result = random.nextInt() % maxType;
        if (result < 0) {
            result += maxType;
        }
        return result;
    }
}
