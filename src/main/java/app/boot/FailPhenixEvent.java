package app.boot;

/** An image load that failed: no URL, an unreadable source or an undecodable image. */
public class FailPhenixEvent extends PhenixEvent {
}
