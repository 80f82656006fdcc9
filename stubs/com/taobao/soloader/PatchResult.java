// Stand-in for the native-library loader's patch step result.
package com.taobao.soloader;

public enum PatchResult {
    SUCCESS, FAILED
}
