package unnamed;

/**
 * Loads records and then menu images on its own thread. loaderDone turns true only after both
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
        owner.loaderDone = true;

    }
}
