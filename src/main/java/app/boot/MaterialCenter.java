package app.boot;

/**
 * Hands material requests to the material providers. Nothing in this app registers one, so every
 * request answers null.
 */
public class MaterialCenter {
    private static final MaterialCenter INSTANCE = new MaterialCenter();

    public static MaterialCenter getInstance() {
        return INSTANCE;
    }

    public MaterialInfo requestMaterial(int scene, String detail, String bizid, String bid, Object... args) {
        return null;
    }

    public MaterialInfo requestSceneMaterial(int scene, Object... args) {
        return null;
    }
}
