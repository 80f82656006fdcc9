package app.boot;

import com.taobao.tao.log.godeye.core.control.GodeyeController;

/**
 * Gives the trace controller the app's command store once (tasks kept in the
 * "godeye_command_config" preferences).
 */
public class TraceSetup {
    public static synchronized void init() {
        GodeyeController controller = GodeyeController.getInstance();
        if (controller.getCommandStore() == null && AppContextHolder.getContext() != null) {
            controller.setCommandStore(new SharedPrefCommandStore(AppContextHolder.getContext()));
        }
    }
}
