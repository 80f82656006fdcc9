// Stand-in for the native-library loader's patch task: a handle that prepares a whole patch archive;
// it is prepared once its stage reaches PREPARED (stages are ordered by level; error tells a failure).
package com.taobao.soloader;

public abstract class PatchTask extends SoHandle {

    public enum Stage {
        INIT(0), PREPARING(1), PREPARED(2), FAILED(3);

        public final int level;
        public String error;

        Stage(int level) {
            this.level = level;
        }
    }

    protected volatile Stage stage = Stage.INIT;

    public abstract String getPatchPath();

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isPrepared() {
        return stage == Stage.PREPARED;
    }
}
