/*
 * start inflates the panel, wires its two buttons and lays it over the activity's whole content.
 * Each call adds a further panel. The accept handler relies on the panel still being attached,
 * because it removes the panel through its parent.
 */
package app.boot;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilevan.treasure.R;
import com.brilevan.treasure.base.app.ProvisionState;

/**
 * First-run consent shown over the activity. Agree stores the app as provisioned, removes the
 * panel and calls the listener; disagree closes the activity, so the next start asks again.
 */
public class ProvisionFlow {

    private final Activity activity;
    private final ProvisionState.ProvisionListener listener;

    public ProvisionFlow(Activity activity, ProvisionState.ProvisionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        // Inflating with no parent means the panel's size comes from the LayoutParams passed to
        // addContentView.
        final View panel = LayoutInflater.from(activity).inflate(R.layout.dt_start_layout_provision, null);
        panel.findViewById(R.id.dt_provision_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logInfo("ProvisionFlow", "accepted");
                // The state is stored before the panel is removed and the listener runs, so work
                // the listener starts already sees the app as provisioned.
                ProvisionState.setProvisioned(true);
                ((ViewGroup) panel.getParent()).removeView(panel);
                listener.onProvisioned();
            }
        });
        panel.findViewById(R.id.dt_provision_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logInfo("ProvisionFlow", "declined");
                // Nothing is stored on decline.
                activity.finish();
            }
        });
        // MATCH_PARENT on both axes makes the panel cover the existing content.
        activity.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
