package app.boot;

/**
 * Adds no members of its own; it only extends Base.
 */
public interface Monitor extends Base{
}
