package app.boot;

/** Outcome of an image load. */
public class PhenixEvent {
}
