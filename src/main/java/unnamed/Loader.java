package unnamed;

/**
 * Loads records and then menu images on its own thread. loaderDone turns true only after both
 * calls have returned.
 */
final class Loader implements Runnable {
    private final GameCanvas owner;

    Loader(GameCanvas canvas) {
        owner = canvas;
    }

    public final void run() {
        owner.loadRecords();
        owner.loadMenuImages();
        // Set last, so it is never true while either load still runs.
        owner.loaderDone = true;

    }
}
