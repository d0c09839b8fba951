/*
 * Tests, under Robolectric, a singleton recorder of rewarded-ad diagnostics: it saves stages and
 * Java crash details in SharedPreferences, installs an uncaught-exception handler ahead of the
 * earlier default, and builds a report on a later launch from the saved stage, the saved crash and
 * the system's exit records. The instance and its static fields `handlerInstalled` and
 * `previousHandler` outlive each test, so setUp and tearDown reset them and restore the
 * process-wide default handler. The helpers `storeStage` and `addExitInfo` fake what an earlier
 * process and the system would have left behind.
 */
package app.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdDiagnosticsTest {

    /**
     * A single shared instance, so any state it keeps carries over from one test to the next
     * unless it is reset.
     */
    private final RewardedAdDiagnostics diagnostics = RewardedAdDiagnostics.INSTANCE;
    private Context context;
    /**
     * Saved because installing the crash handler replaces the default handler for the whole JVM,
     * which would otherwise leak into later tests.
     */
    private Thread.UncaughtExceptionHandler originalHandler;

    /** Collects what reaches it as the handler that was there before. */
    private static final class RecordingHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Kept in arrival order, so tests can check both how many crashes arrived and which object
         * came first.
         */
        final List<Throwable> received = new ArrayList<>();

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            received.add(throwable);
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Without clearing the flag, `installCrashHandler` would skip installing in every later
        // test, as the second-install test shows.
        RewardedAdDiagnostics.handlerInstalled.set(false);
        RewardedAdDiagnostics.previousHandler = null;
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
        RewardedAdDiagnostics.handlerInstalled.set(false);
        RewardedAdDiagnostics.previousHandler = null;
    }

    private SharedPreferences prefs() {
        return diagnostics.prefs(context);
    }

    /** Writes a stage as an earlier process would have left it. */
    private void storeStage(long stageAt, int pid, String token) {
        // `commit` writes synchronously, so `buildDiagnostics` sees the values at once; a token
        // that differs from `processToken` makes the stage look as if an earlier process wrote it.
        prefs().edit()
                .putString(RewardedAdDiagnostics.KEY_STAGE, "show")
                .putLong(RewardedAdDiagnostics.KEY_STAGE_AT, stageAt)
                .putInt(RewardedAdDiagnostics.KEY_STAGE_PID, pid)
                .putString(RewardedAdDiagnostics.KEY_STAGE_PROCESS_TOKEN, token)
                .commit();
    }

    /**
     * `join` returns only after the thread has died, and an uncaught exception reaches the default
     * handler before that, so the crash is already recorded when this helper returns.
     */
    private static void crashOnThread(RuntimeException crash) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw crash;
        }, "ad-thread");
        thread.start();
        thread.join();
    }

    /**
     * Adds one record to the shadow ActivityManager's exit list; a null summary stays null, any
     * other summary becomes UTF-8 bytes.
     */
    private void addExitInfo(int pid, long timestamp, int reason, String summary) {
        ShadowActivityManager shadow = Shadows.shadowOf(context.getSystemService(ActivityManager.class));
        shadow.addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setPid(pid)
                .setTimestamp(timestamp)
                .setReason(reason)
                .setProcessStateSummary(summary == null ? null : summary.getBytes(StandardCharsets.UTF_8))
                .build());
    }

    @Test
    public void recordStageStoresCutStageTimeAndTokenAndInstallsHandler() {
        // 100 characters, so the test can check that the stored stage is cut to its first 80.
        String stage = "s".repeat(100);
        long before = System.currentTimeMillis();

        diagnostics.recordStage(context, stage);

        assertEquals("s".repeat(80), prefs().getString(RewardedAdDiagnostics.KEY_STAGE, null));
        long stageAt = prefs().getLong(RewardedAdDiagnostics.KEY_STAGE_AT, 0L);
        assertTrue(stageAt >= before && stageAt <= System.currentTimeMillis());
        assertEquals(RewardedAdDiagnostics.processToken,
                prefs().getString(RewardedAdDiagnostics.KEY_STAGE_PROCESS_TOKEN, null));
        assertTrue(RewardedAdDiagnostics.handlerInstalled.get());
        // Proves the default handler was replaced, not just that the install flag was set.
        assertNotEquals(originalHandler, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void clearStageRemovesStageKeysAndKeepsCrash() {
        diagnostics.recordStage(context, "show");
        // Calls the recorder directly on the test thread, so no handler and no thread death are
        // involved.
        diagnostics.recordJavaCrash(context, Thread.currentThread(), new IllegalStateException("boom"));

        diagnostics.clearStage(context);

        assertFalse(prefs().contains(RewardedAdDiagnostics.KEY_STAGE));
        assertFalse(prefs().contains(RewardedAdDiagnostics.KEY_STAGE_AT));
        assertFalse(prefs().contains(RewardedAdDiagnostics.KEY_STAGE_PID));
        assertFalse(prefs().contains(RewardedAdDiagnostics.KEY_STAGE_PROCESS_TOKEN));
        assertEquals("java.lang.IllegalStateException",
                prefs().getString(RewardedAdDiagnostics.KEY_JAVA_CRASH_CLASS, null));
    }

    @Test
    public void resetRemovesEverything() {
        diagnostics.recordStage(context, "show");
        diagnostics.recordJavaCrash(context, Thread.currentThread(), new IllegalStateException("boom"));

        diagnostics.reset(context);

        // Unlike `clearStage`, `reset` leaves no key at all, including the crash keys.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void uncaughtExceptionIsRecordedThenHandedToPreviousHandler() throws InterruptedException {
        RecordingHandler previous = new RecordingHandler();
        Thread.setDefaultUncaughtExceptionHandler(previous);
        diagnostics.installCrashHandler(context);
        IllegalStateException crash = new IllegalStateException("reward failed");

        // The crashing thread is named "ad-thread" by the helper, which is the name expected under
        // KEY_JAVA_CRASH_THREAD.
        crashOnThread(crash);

        assertEquals("java.lang.IllegalStateException",
                prefs().getString(RewardedAdDiagnostics.KEY_JAVA_CRASH_CLASS, null));
        assertEquals("reward failed", prefs().getString(RewardedAdDiagnostics.KEY_JAVA_CRASH_MESSAGE, null));
        assertEquals("ad-thread", prefs().getString(RewardedAdDiagnostics.KEY_JAVA_CRASH_THREAD, null));
        // The stored stack begins with the throwable's toString form, class name then message.
        assertTrue(prefs().getString(RewardedAdDiagnostics.KEY_JAVA_CRASH_STACK, "")
                .startsWith("java.lang.IllegalStateException: reward failed"));
        assertTrue(prefs().getLong(RewardedAdDiagnostics.KEY_JAVA_CRASH_AT, 0L) > 0L);
        // Exactly one delivery, and the same object, so the chain passes the crash on without
        // wrapping or repeating it.
        assertEquals(1, previous.received.size());
        assertSame(crash, previous.received.get(0));
    }

    @Test
    public void stageFollowedByCrashReportsCrashJava() {
        diagnostics.recordStage(context, "show");
        diagnostics.recordJavaCrash(context, Thread.currentThread(), new IllegalStateException("boom"));

        Map<String, Object> report = diagnostics.buildDiagnostics(context);

        assertEquals("CRASH_JAVA", report.get("reason"));
        assertEquals(RewardedAdDiagnostics.reasonCrash, report.get("reasonCode"));
        assertEquals(true, report.get("fatal"));
        assertEquals("show", report.get("stage"));
        assertEquals("java.lang.IllegalStateException", report.get("exceptionClass"));
        assertEquals("boom", report.get("exceptionMessage"));
        assertEquals(Thread.currentThread().getName(), report.get("thread"));
    }

    @Test
    public void crashCountsFromExactlyTenSecondsBeforeStage() {
        // Pid 0 and the current token leave the saved crash as the only possible cause, so this
        // test isolates the crash-time window.
        long stageAt = System.currentTimeMillis();
        storeStage(stageAt, 0, RewardedAdDiagnostics.processToken);

        prefs().edit().putLong(RewardedAdDiagnostics.KEY_JAVA_CRASH_AT, stageAt - 10_000L).commit();
        // A crash 10,000 ms before the stage still counts; at 10,001 ms the crash is out of the
        // window and no report is built.
        assertEquals("CRASH_JAVA", diagnostics.buildDiagnostics(context).get("reason"));

        prefs().edit().putLong(RewardedAdDiagnostics.KEY_JAVA_CRASH_AT, stageAt - 10_001L).commit();
        assertNull(diagnostics.buildDiagnostics(context));
    }

    @Test
    public void staleOrMissingStageReportsNothingAndClearsEverything() {
        // The stage is one day plus one second old and comes from another token; even with a fresh
        // crash saved, a stale stage yields no report and wipes the whole store.
        storeStage(System.currentTimeMillis() - RewardedAdDiagnostics.ONE_DAY_MILLIS - 1_000L, 0, "earlier");
        diagnostics.recordJavaCrash(context, Thread.currentThread(), new IllegalStateException("old"));
        assertNull(diagnostics.buildDiagnostics(context));
        assertTrue(prefs().getAll().isEmpty());

        // Second case: a crash with no stage at all is also dropped and cleared.
        diagnostics.recordJavaCrash(context, Thread.currentThread(), new IllegalStateException("no stage"));
        assertNull(diagnostics.buildDiagnostics(context));
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void exitRecordsOutsideWindowOrFromAnotherPidAreDropped() {
        long stageAt = System.currentTimeMillis();
        storeStage(stageAt, 4242, RewardedAdDiagnostics.processToken);
        // 10,001 ms before the stage lies outside the window even with the right pid.
        addExitInfo(4242, stageAt - 10_001L, RewardedAdDiagnostics.reasonCrashNative, null);
        // Inside the window but for pid 7, not the stored 4242.
        addExitInfo(7, stageAt + 1_000L, RewardedAdDiagnostics.reasonLowMemory, null);

        // The current token rules out the process-ended fallback, so with both records dropped
        // nothing is reported.
        assertNull(diagnostics.buildDiagnostics(context));
    }

    @Test
    public void newestExitRecordWinsAndTiesKeepFirstInListOrder() {
        long stageAt = System.currentTimeMillis();
        storeStage(stageAt, 4242, "earlier");
        // The system lists the newest addition first: the list reads older, tied winner, tied loser.
        addExitInfo(4242, stageAt + 1_000L, RewardedAdDiagnostics.reasonAnr, null);
        // Added after the ANR record at the same timestamp, so it sits ahead of it in the list and
        // wins the tie; the record at stageAt + 500 is older and loses outright.
        addExitInfo(4242, stageAt + 1_000L, RewardedAdDiagnostics.reasonSignaled, "rewarded_ad:show");
        addExitInfo(4242, stageAt + 500L, RewardedAdDiagnostics.reasonLowMemory, null);

        Map<String, Object> report = diagnostics.buildDiagnostics(context);

        assertEquals("SIGNALED", report.get("reason"));
        assertEquals(RewardedAdDiagnostics.reasonSignaled, report.get("reasonCode"));
        assertEquals(true, report.get("fatal"));
        // Although the token differs, a matching exit record takes priority over the process-ended
        // fallback.
        assertEquals("system_exit_info", report.get("diagnosticConfidence"));
        assertEquals(stageAt + 1_000L, report.get("exitTimestamp"));
        // The summary bytes come back decoded as the string they were made from.
        assertEquals("rewarded_ad:show", report.get("systemProcessStateSummary"));
    }

    @Test
    public void anotherProcessTokenWithoutExitRecordReportsProcessEnded() {
        long stageAt = System.currentTimeMillis();
        // A foreign token and no exit records: the ad's process ended without any known cause,
        // which is reported as not fatal.
        storeStage(stageAt, 0, "earlier-process");

        Map<String, Object> report = diagnostics.buildDiagnostics(context);
        assertEquals("PROCESS_ENDED_DURING_REWARDED_AD", report.get("reason"));
        assertEquals(false, report.get("fatal"));

        // The same stage under the current token means this process is still running, so there is
        // nothing to report.
        storeStage(stageAt, 0, RewardedAdDiagnostics.processToken);
        assertNull(diagnostics.buildDiagnostics(context));
    }

    @Test
    public void reasonNamesAndFatalReasons() {
        Set<String> names = new HashSet<>();
        // Codes 0 through 16 each get a distinct real name; anything else falls back to "UNKNOWN_"
        // followed by the number, as 17 shows.
        for (int reason = 0; reason <= 16; reason++) {
            String name = diagnostics.reasonName(reason);
            assertFalse(name, name.startsWith("UNKNOWN_"));
            names.add(name);
        }
        assertEquals(17, names.size());
        assertEquals("UNKNOWN_17", diagnostics.reasonName(17));

        Set<Integer> fatal = new HashSet<>();
        // Scans -1 to 17 and expects exactly four fatal codes: signaled, crash, native crash and
        // ANR.
        for (int reason = -1; reason <= 17; reason++) {
            if (diagnostics.isFatalReason(reason)) {
                fatal.add(reason);
            }
        }
        assertEquals(Set.of(ApplicationExitInfo.REASON_SIGNALED, ApplicationExitInfo.REASON_CRASH,
                ApplicationExitInfo.REASON_CRASH_NATIVE, ApplicationExitInfo.REASON_ANR), fatal);
    }

    @Test
    public void crashMessageAndStackAreCut() {
        // A 30,000-character message: the stored message keeps its first 1,000 characters, and the
        // stack, whose first line repeats the message, is cut to MAX_STACK_CHARS.
        diagnostics.recordJavaCrash(context, Thread.currentThread(), new RuntimeException("m".repeat(30_000)));

        assertEquals("m".repeat(1_000), prefs().getString(RewardedAdDiagnostics.KEY_JAVA_CRASH_MESSAGE, null));
        String stack = prefs().getString(RewardedAdDiagnostics.KEY_JAVA_CRASH_STACK, null);
        assertEquals(RewardedAdDiagnostics.MAX_STACK_CHARS, stack.length());
        assertTrue(stack.startsWith("java.lang.RuntimeException: mmm"));
    }

    @Test
    public void secondInstallKeepsFirstHandlerChain() {
        RecordingHandler previous = new RecordingHandler();
        Thread.setDefaultUncaughtExceptionHandler(previous);
        diagnostics.installCrashHandler(context);
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();

        // A second call must change nothing; otherwise the installed handler would become its own
        // previous handler and a crash would loop through the chain.
        diagnostics.installCrashHandler(context);

        assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());
        assertSame(previous, RewardedAdDiagnostics.previousHandler);
    }

    @Test
    public void handlerChainEndsInPreviousHandlerEvenIfRecordingFailsElseKillsProcess() {
        RecordingHandler previous = new RecordingHandler();
        // Set directly, without installing, so that only the delegation step is tested.
        RewardedAdDiagnostics.previousHandler = previous;
        IllegalStateException crash = new IllegalStateException("boom");
        // A null context makes the recording step throw.
        RewardedAdDiagnostics.handleUncaughtException(null, Thread.currentThread(), crash);
        // The earlier handler still gets the crash even though recording it failed, and the
        // process is left for that handler to end.
        assertSame(crash, previous.received.get(0));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // With no earlier handler the chain ends by killing the process; ShadowProcess only
        // records the kill, so the test JVM keeps running.
        RewardedAdDiagnostics.previousHandler = null;
        RewardedAdDiagnostics.handleUncaughtException(context, Thread.currentThread(), crash);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
