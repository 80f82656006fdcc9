/*
 * Decides from a status code alone whether a request should be retried.
 */
package app.boot;

/**
 * retry policy
 */
public interface RetryPolicy {

    boolean shouldRetry(int statusCode);
}
