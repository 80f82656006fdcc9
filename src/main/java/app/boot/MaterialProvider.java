package app.boot;

/**
 * Answers material requests of {@link MaterialCenter}: for a scene with its detail, business and
 * key, or for a whole scene. Only enabled providers are asked.
 */
public interface MaterialProvider {

    MaterialInfo getMaterial(int scene, String detail, String bizid, String bid, Object... args);

    MaterialInfo getSceneMaterial(int scene, Object... args);

    String getName();

    boolean isEnabled();
}
