package app.boot;

/**
 * A material a {@link MaterialProvider} answers with: the scene it is for, the provider that gave it
 * and its content.
 */
public class MaterialInfo {
    public final int scene;
    public final String provider;
    public final Object content;

    public MaterialInfo(int scene, String provider, Object content) {
        this.scene = scene;
        this.provider = provider;
        this.content = content;
    }
}
