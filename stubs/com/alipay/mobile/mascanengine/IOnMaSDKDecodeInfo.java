// Stand-in for the MA engine's decode information callback.
package com.alipay.mobile.mascanengine;

public interface IOnMaSDKDecodeInfo {
    void onGetMaProportionAndSource(float proportion, int source);

    void onGetMaProportion(float proportion);

    void onGetAvgGray(int avgGray);

    void onGetRecognizeStage(int state);

    void onGetWhetherFrameBlur(float colorfulness, float spatial, boolean isBlur);
}
