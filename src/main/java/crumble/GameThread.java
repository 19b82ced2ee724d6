/*
 * Calls the canvas tick in an endless loop on its own thread.
 */
package crumble;

public final class GameThread extends Thread {

    boolean running;
    private GameCanvas game;

    GameThread(GameCanvas g) {
        game = g;
    }

    public final void run() {
        while (true) {
            game.tick();
        }
    }
}
