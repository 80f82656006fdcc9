/*
 * SoConfig read from a local properties file. Its "names" entry lists so files, which are loaded
 * from the local so directory as LocalSoPatch handles.
 */
package app.boot;

import android.text.TextUtils;

import com.taobao.soloader.SoHandle;
import com.taobao.soloader.SoLoaderContext;
import com.taobao.soloader.SoUtils;
import com.taobao.soloader.object.SoConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Config source backed by a local properties file.
 */
public class PropertiesConfig extends SoConfig {
    private final Properties properties;
    private boolean ignoreLocalConfig = true;

    /**
     * If the file is missing or fails to load, properties stay null: every read returns its
     * default and writes are dropped. Local config is off by default. Boolean.parseBoolean treats
     * only "true" as true, so any other value, such as "yes", turns local config on.
     */
    public PropertiesConfig(File configFile) {
        Properties loaded = null;
        if (configFile != null && configFile.exists()) {
            try (FileInputStream in = new FileInputStream(configFile)) {
                loaded = new Properties();
                loaded.load(in);
            } catch (Exception e) {
                loaded = null;
            }
        }
        if (loaded != null) {
            ignoreLocalConfig = Boolean.parseBoolean(loaded.getProperty("ignore_local_config", "true"));
        }
        this.properties = loaded;
    }

    @Override
    public String getValue(String key, String defaultValue) {
        if (properties == null) {
            return defaultValue;
        }
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Changes stay in memory and are never written back to the file.
     */
    @Override
    public void putValue(String key, String value) {
        if (properties != null) {
            properties.put(key, value);
        }
    }

    public boolean isLocalConfigEnabled() {
        return !ignoreLocalConfig;
    }

    /**
     * Reads "names" as a comma-separated list and adds a LocalSoPatch only for names whose file
     * exists in the local so directory. A missing list gives an empty map.
     */
    @Override
    public Map<String, SoHandle> loadHandles() {
        Map<String, SoHandle> patches = new ConcurrentHashMap<>();
        String names = getValue("names", "");
        if (TextUtils.isEmpty(names)) {
            return patches;
        }
        String[] elements = names.trim().split(",");
        for (String name : elements) {
            if (!TextUtils.isEmpty(name)) {
                File file = new File(SoLoaderContext.getInstance().getLocalSoDir(), SoUtils.toFileName(name));
                if (file.exists()) {
                    patches.put(name, new LocalSoPatch(file));
                }
            }
        }
        return patches;
    }
}
