package app.boot;

/** Listener of an image load; the loader calls it once with a success or a failure event. */
public interface IPhenixListener {
    boolean onHappen(PhenixEvent event);
}
