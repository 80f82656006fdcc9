// Stand-in for the sign-in SDK's task runner: runs an AsyncTask on the SDK's default pool
// (only the member the login screens call).
package com.ali.user.mobile.coordinator;

import android.os.AsyncTask;

public class CoordinatorWrapper<Params, Progress, Result> {

    @SafeVarargs
    public final void execute(AsyncTask<Params, Progress, Result> task, Params... params) {
        task.executeOnExecutor(Coordinator.getDefaultThreadPoolExecutor(), params);
    }
}
