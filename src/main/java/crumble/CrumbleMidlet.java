package crumble;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class CrumbleMidlet extends MIDlet implements CommandListener {
    private Command exitCommand = new Command("Exit", Command.EXIT, 99);
    private Command pauseCommand = new Command("Pause", Command.SCREEN, 1);
    private Command startCommand = new Command("Start", Command.SCREEN, 1);
    /**
     * Shares the label "Start" with startCommand but is a distinct object, so commandAction tells
     * them apart by identity.
     */
    private Command newGameCommand = new Command("Start", Command.SCREEN, 1);
	private Command moreCommand = new Command("More", Command.SCREEN, 1);
    
    private GameCanvas gameCanvas;
    private MenuCanvas menuCanvas;
    private GameThread gameThread;
	
	/**
	 * Zero means the game was not paused since the last resume, so resuming adds no delay.
	 */
	private long pausedAt=0;

    public CrumbleMidlet() {
        gameCanvas = new GameCanvas(this);
             
        gameCanvas.addCommand(exitCommand);
        gameCanvas.addCommand(newGameCommand);
		gameCanvas.addCommand(moreCommand);
        gameCanvas.setCommandListener(this);
    }

    public void startApp() {
        Notice.display = Display.getDisplay(this);
        Display.getDisplay(this).setCurrent(new SplashScreen(this));
    }

    public void splashScreenDone() {
        menuCanvas = new MenuCanvas(this);
        Display.getDisplay(this).setCurrent(menuCanvas);
        Messages.init();
    }

    public void StartTheGame() {
        // The thread is created once and reused; a Thread may only be started once, which the
        // running flag guards.
        if (gameThread == null) {
            gameThread = new GameThread(gameCanvas);
        }        
        gameCanvas.display.setCurrent(gameCanvas);
        gameCanvas.repaint();
        if (!gameThread.running) {
            gameThread.running = true;
            gameThread.start();
        }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Dropping these references leaves the game thread still looping; only notifyDestroyed
        // ends the app.
        gameThread = null;
        gameCanvas = null;
        System.gc();
    }

    public void pauseApp() {
    }
    
    /**
     * Sets the pause command.
     */
    public void setMyPauseCommand() {
        try {
            //remove the new game and start commands from the GameCanvas if present
            gameCanvas.removeCommand(startCommand);
            gameCanvas.removeCommand(newGameCommand);
        } catch (Exception e) {
        }
        //add pause command
        gameCanvas.addCommand(pauseCommand);
		// More is added again each time; adding a command already present has no further effect.
		gameCanvas.addCommand(moreCommand);
    }
    
    /**
     * Sets the start command.
     */
    public void setMyGoCommand() {
        try {
            //remove the pause and new game commands from the GameCanvas if present
            gameCanvas.removeCommand(pauseCommand);
            gameCanvas.removeCommand(newGameCommand);
        } catch (Exception e) {
        }
        //add the start command

        gameCanvas.addCommand(startCommand);
		gameCanvas.addCommand(moreCommand);
    }
    
    /**
     * Sets the new command.
     */
    public void setMyNewGameCommand() {
        try {
            //remove the pause and start commands from the GameCanvas if present
            gameCanvas.removeCommand(pauseCommand);
            gameCanvas.removeCommand(startCommand);
        } catch (Exception e) {
        }
        //add the new game command

        gameCanvas.addCommand(newGameCommand);
		gameCanvas.addCommand(moreCommand);
    }
    
    /**
     * Handles user commands.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            Display.getDisplay(this).setCurrent(menuCanvas);
        } else if (c == startCommand) {
            GameCanvas.gameRunning = true;
            //if the game is over, start a new game
  	        if (GameCanvas.gameOver) {
                gameCanvas.startGame();
            }           
            
            gameCanvas.removeCommand(startCommand);
            gameCanvas.addCommand(pauseCommand);
            gameCanvas.paused = false;
                        
            // Shifts the last drop time forward by the paused span so the pause does not count
            // toward the next drop.
            if(pausedAt!=0){
                // tick resets lastDropTime when it wakes, so this shift only affects the wait in
                // progress.
                gameCanvas.lastDropTime = gameCanvas.lastDropTime + (System.currentTimeMillis()-pausedAt);
                pausedAt = 0;
            }
        } else if (c == pauseCommand) {
			pausedAt = System.currentTimeMillis();
            GameCanvas.gameRunning = false;
            //remove the pause command
            gameCanvas.removeCommand(pauseCommand);
            //add the go/start command
            gameCanvas.addCommand(startCommand);
            gameCanvas.paused = true;
		 } else if (c == moreCommand) {
            try {
                platformRequest(MenuCanvas.siteUrl);
            } catch (ConnectionNotFoundException ex) {
                // ignore..
            }
        } else if (c == newGameCommand) {
            gameCanvas.startGame();
        }
       
    }

}
