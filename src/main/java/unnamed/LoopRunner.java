package unnamed;

/**
 * Loads records and then menu images on its own thread. threadRunning turns true only after both
 * calls have returned.
 */
final class LoopRunner implements Runnable {
    private final GameCanvas owner;

    LoopRunner(GameCanvas canvas) {
        owner = canvas;
    }

    public final void run() {
        owner.loadRecords();
        owner.loadMenuImages();
        owner.threadRunning = true;

    }
}
