/*
 * Supplies a map of named parameters on request.
 */
package app.boot;

import java.util.Map;

public interface ParamSource {
    Map<String, Object> getParams();
}
