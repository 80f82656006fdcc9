/*
 * Tracks which scene the app is in and forwards material requests for scenes to MaterialCenter.
 * init must run first because it stores the business name and scene table and sets both flags.
 * Until then, enterScene logs a warning and returns false, and both material getters return null.
 * enterScene switches the current scene: it first requests scene material for the scene being
 * left, then requests material for the new one under the stored business name. enterSceneByKey
 * maps a key through the scene table to an id and description, then calls enterScene.
 */
package com.taobao.android.hresource;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.boot.MaterialCenter;
import app.boot.MaterialInfo;
import app.boot.MaterialProvider;

public class HResourceManager implements MaterialProvider {

    private static final String TAG = "HResourceManager";

    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicBoolean opened = new AtomicBoolean(false);


    /**
     * Id of the scene last entered, where 0 means none; enterScene never stores 0 because it
     * rejects a zero id first.
     */
    private final AtomicInteger currentSceneId = new AtomicInteger(0);
    private String bizName;

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static HResourceManager getInstance() {
        //主动触发内部类加载，进而new出单例对象
        return HResourceManager.SingletonHolder.INSTANCE;
    }


    private SceneConfig sceneConfig;


    /**
     * 进入scene
     *
     * @param sceneId scene
     * @param detail  详细描述
     * @param keyPath 关键参数
     * @return 是否成功
     */
    public boolean enterScene(int sceneId, String detail, String keyPath) {


        // Zero is reserved for "no scene", so it cannot be entered.
        if (sceneId == 0) {
            return false;
        }

        //hresource 是否初始化
        if (initialized.get() && opened.get()) {
            if (currentSceneId.get() != sceneId) {
                // Only a positive previous id triggers a request for the departing scene's
                // material, so the initial 0 is skipped.
                if (currentSceneId.get() > 0) {
                    getSceneMaterial(currentSceneId.get());
                }

                // Store the new id before requesting material, so entering the same id again is
                // refused as a duplicate.
                currentSceneId.getAndSet(sceneId);
                // The key path is passed as the bid argument, with no extra args.
                getMaterial(sceneId, detail, bizName, keyPath);
                return true;
            } else {
                String reason = "enterScene failed, oldSceneId == newSceneId, sceneId = " + sceneId;
                Log.w(TAG, reason);
            }
        } else {
            String reason = "enterScene failed, OPEN_STATUS=" + opened.get();
            Log.w(TAG, reason);
        }
        return false;
    }

    /**
     * A map value such as "12|home" splits on the literal pipe into ["12","home"], so scene 12 is
     * entered with description "进入 home" and the key as its key path. A value without a pipe or
     * with a non-numeric id throws.
     */
    public void enterSceneByKey(String key, long level) {
        if (sceneConfig != null) {
            // 配置格式: "sceneId|描述"
            if (sceneConfig.getSceneMap().containsKey(key)) {
                String sceneInfo = sceneConfig.getSceneMap().get(key);
                String[] spStr = sceneInfo.split("\\|");
                int sceneId = Integer.parseInt(spStr[0]);
                String desc = "进入 " + spStr[1];
                enterScene(sceneId, desc, key);
                return;
            }
            // An unknown key re-requests material for the current scene instead of switching.
            MaterialCenter.getInstance().requestSceneMaterial(currentSceneId.get());
        }
    }

    /**
     * Returns null whenever init has not run.
     */
    @Override
    public MaterialInfo getMaterial(int scene, String detail, String bizid, String bid, Object... args) {
        MaterialInfo materialInfo = null;
        //hresource 是否打开成功
        if (opened.get()) {
            materialInfo = MaterialCenter.getInstance().requestMaterial(scene, detail, bizid, bid, args);
        }
        return materialInfo;
    }

    @Override
    public MaterialInfo getSceneMaterial(int scene, Object... args) {
        MaterialInfo materialInfo = null;
        //hresource 是否打开成功
        if (opened.get()) {
            materialInfo = MaterialCenter.getInstance().requestSceneMaterial(scene, args);
        }
        return materialInfo;
    }

    /**
     * This provider reports a null name, and isEnabled returns false.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * The instance is created on the first call to getInstance, and class initialization makes
     * that creation happen once.
     */
    private static class SingletonHolder {
        private static final HResourceManager INSTANCE = new HResourceManager();
    }

    private HResourceManager() {

    }

    /**
     * Sets the business name and scene table; from here on scenes can be entered and material
     * requests go to MaterialCenter.
     */
    public void init(String bizName, SceneConfig sceneConfig) {
        this.bizName = bizName;
        this.sceneConfig = sceneConfig;
        // Nothing in this class clears these flags, so a later init call only replaces the name
        // and scene table.
        initialized.set(true);
        opened.set(true);
    }


}
