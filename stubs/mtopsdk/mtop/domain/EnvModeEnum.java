// Stand-in for the network SDK's environment enum: the environments the app switches between and
// the index stored for each (0 online, 1 pre-release, 2 test, 3 test sandbox).
package mtopsdk.mtop.domain;

public enum EnvModeEnum {
    ONLINE(0),
    PREPARE(1),
    TEST(2),
    TEST_SANDBOX(3);

    private final int envMode;

    EnvModeEnum(int envMode) {
        this.envMode = envMode;
    }

    public int getEnvMode() {
        return envMode;
    }
}
