package app.boot;

import android.content.Context;
import android.content.Intent;

/**
 * Entry of the network-mock kit: opens its transfer screen, which is there in debug builds only.
 */
public class RequestMock {

    private static final String TRANSFER_ACTIVITY = "com.brilevan.treasure.devkit.network.DisguiserTransferActivity";

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, TRANSFER_ACTIVITY);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
