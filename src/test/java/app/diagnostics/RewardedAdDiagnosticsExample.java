package app.diagnostics;

import android.content.Context;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the app's part around a rewarded ad: records its stages, crashes on a thread, then builds
 * the report that the next launch would send and prints it. Not a test; run it with
 * {@code mvn -q test -Dtest=RewardedAdDiagnosticsExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdDiagnosticsExample {

    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        RewardedAdDiagnostics diagnostics = RewardedAdDiagnostics.INSTANCE;
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        try {
            diagnostics.recordStage(context, "load_start");
            diagnostics.recordStage(context, "show_start");

            Thread adThread = new Thread(() -> {
                throw new IllegalStateException("reward callback failed");
            }, "ad-callback");
            adThread.start();
            adThread.join();

            Map<String, Object> report = diagnostics.buildDiagnostics(context);
            System.out.println("Report on the next launch:");
            report.forEach((key, value) -> System.out.println("  " + key + " = " + value));
            diagnostics.reset(context);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
