/*
 * Holds trace start-up settings read by TraceManager.init, with empty defaults and a hyphen
 * separator.
 */
package app.boot;

public class LogConfig {
    public String appName = "";
    public String endpoint = "";
    public String secret = "";
    public String separator = "-";
    public String channel = "";
}
