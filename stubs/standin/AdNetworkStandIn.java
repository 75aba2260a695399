// Stand-in: the parts shared by the ad network stand-ins in stubs/; not part of any real SDK.
package standin;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.function.Consumer;

/** The parts shared by the ad network stand-ins. */
public final class AdNetworkStandIn {
    private AdNetworkStandIn() {
    }

    /** Runs task later on the main looper, as a network callback would arrive. */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Answers a load of unitId later on the main looper, as a network would: an empty unitId fails
     * with "No fill", any other fills.
     */
    public static void load(String unitId, Runnable onFill, Consumer<String> onError) {
        post(() -> {
            if (unitId.isEmpty()) {
                onError.accept("No fill");
            } else {
                onFill.run();
            }
        });
    }

    /**
     * Shows a full-screen interstitial naming unitId. A tap on it runs onClick, and its closing
     * (Back) runs onClose.
     */
    public static void showFullScreen(Context context, String unitId, Runnable onClick, Runnable onClose) {
        TextView view = new TextView(context);
        view.setText("Test interstitial " + unitId);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> onClick.run());
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
    }
}
