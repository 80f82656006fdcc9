package app.boot;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands material requests to the registered providers, in the order they were registered; the first
 * enabled provider that answers (non-null) gives the result, null when none does.
 */
public class MaterialCenter {
    private static final MaterialCenter INSTANCE = new MaterialCenter();

    private final List<MaterialProvider> providers = new CopyOnWriteArrayList<MaterialProvider>();

    public static MaterialCenter getInstance() {
        return INSTANCE;
    }

    public void registerProvider(MaterialProvider provider) {
        if (provider != null && !providers.contains(provider)) {
            providers.add(provider);
        }
    }

    public void unregisterProvider(MaterialProvider provider) {
        providers.remove(provider);
    }

    public MaterialInfo requestMaterial(int scene, String detail, String bizid, String bid, Object... args) {
        for (MaterialProvider provider : providers) {
            if (provider.isEnabled()) {
                MaterialInfo info = provider.getMaterial(scene, detail, bizid, bid, args);
                if (info != null) {
                    return info;
                }
            }
        }
        return null;
    }

    public MaterialInfo requestSceneMaterial(int scene, Object... args) {
        for (MaterialProvider provider : providers) {
            if (provider.isEnabled()) {
                MaterialInfo info = provider.getSceneMaterial(scene, args);
                if (info != null) {
                    return info;
                }
            }
        }
        return null;
    }
}
