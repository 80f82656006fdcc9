package app.boot;

/**
 * Answers material requests: for a scene with its detail, business and key, or for a whole scene.
 */
public interface MaterialProvider {

    MaterialInfo getMaterial(int scene, String detail, String bizid, String bid, Object... args);

    MaterialInfo getSceneMaterial(int scene, Object... args);

    String getName();

    boolean isEnabled();
}
