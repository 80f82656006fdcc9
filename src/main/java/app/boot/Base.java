package app.boot;

/**
 * Root of the monitor types; declares nothing, so any class can take the role.
 */
public interface Base {
}
