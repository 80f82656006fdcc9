package app.boot;

/**
 * Every field stays null until a provider's builder sets it.
 */
public class PointInfo {
    public String pointName = null;
    public String componentName = null;
    public String errorCode = null;
    public String errorMessage = null;
}
