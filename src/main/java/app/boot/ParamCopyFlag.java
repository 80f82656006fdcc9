package app.boot;

/**
 * Whether procedure parameter maps are copied before they are handed on; set by ApmParamLoader.
 */
public class ParamCopyFlag {
    public static volatile boolean enabled = false;
}
