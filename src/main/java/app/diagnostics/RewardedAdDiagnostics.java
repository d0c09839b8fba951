/*
 * Keeps a crash-diagnosis trail for the rewarded ad flow in one private SharedPreferences file.
 * recordStage writes a stage marker (text, time, pid and per-process token) and lazily installs a
 * default uncaught exception handler, whose handleUncaughtException path stores Java crash details
 * before passing the failure on. A later buildDiagnostics call reads the markers back and
 * classifies the earlier run as a confirmed Java crash, a system-reported exit (API 30+ via
 * findLatestExitInfo) or a suspected end found by token mismatch. It returns null when no marker
 * is recent enough, so recordStage must have run for anything to be reported.
 */
package app.diagnostics;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RewardedAdDiagnostics {

    @NotNull
    public static final String CHANNEL_NAME = "cn.ebdb.anystack/rewarded_ad_diagnostics";
    /**
     * All keys below share this one file, so clearAll wipes the stage markers and the crash
     * markers together.
     */
    @NotNull
    public static final String PREFS_NAME = "rewarded_ad_native_diagnostics";

    /**
     * The four stage keys are written together by recordStage and removed together by clearStage.
     */
    @NotNull
    public static final String KEY_STAGE = "stage";
    @NotNull
    public static final String KEY_STAGE_AT = "stage_at";
    @NotNull
    public static final String KEY_STAGE_PID = "stage_pid";
    @NotNull
    public static final String KEY_STAGE_PROCESS_TOKEN = "stage_process_token";

    /**
     * The crash keys are written only by recordJavaCrash. clearStage leaves them in place, so only
     * clearAll (also reached from reset and from the stale path of buildDiagnostics) removes them.
     */
    @NotNull
    public static final String KEY_JAVA_CRASH_AT = "java_crash_at";
    @NotNull
    public static final String KEY_JAVA_CRASH_THREAD = "java_crash_thread";
    @NotNull
    public static final String KEY_JAVA_CRASH_CLASS = "java_crash_class";
    @NotNull
    public static final String KEY_JAVA_CRASH_MESSAGE = "java_crash_message";
    @NotNull
    public static final String KEY_JAVA_CRASH_STACK = "java_crash_stack";

    /**
     * Stack traces longer than this are cut to their first 24,000 characters, so a
     * 30,000-character trace keeps characters 0 to 23,999.
     */
    public static final int MAX_STACK_CHARS = 24_000;
    /**
     * Equals 86,400,000 ms. A stage marker older than this is treated as stale and the whole file
     * is cleared.
     */
    public static final long ONE_DAY_MILLIS = 24L * 60L * 60L * 1000L;
    /**
     * Slack for timestamps that fall just before the stage marker. With stageAt 1,000,000, a crash
     * or exit at 990,000 or later still counts.
     */
    public static final long EXIT_WINDOW_MILLIS = 10_000L;

    /**
     * The ApplicationExitInfo.REASON_* constants, so system exit reasons compare directly against
     * these.
     */
    public static final int reasonUnknown = ApplicationExitInfo.REASON_UNKNOWN;
    /**
     * Each of these copies a compile-time constant, so each is itself a constant variable, which
     * is what lets reasonName use them as case labels.
     */
    public static final int reasonExitSelf = ApplicationExitInfo.REASON_EXIT_SELF;
    public static final int reasonSignaled = ApplicationExitInfo.REASON_SIGNALED;
    public static final int reasonLowMemory = ApplicationExitInfo.REASON_LOW_MEMORY;
    public static final int reasonCrash = ApplicationExitInfo.REASON_CRASH;
    public static final int reasonCrashNative = ApplicationExitInfo.REASON_CRASH_NATIVE;
    public static final int reasonAnr = ApplicationExitInfo.REASON_ANR;
    public static final int reasonInitializationFailure =
            ApplicationExitInfo.REASON_INITIALIZATION_FAILURE;
    public static final int reasonPermissionChange = ApplicationExitInfo.REASON_PERMISSION_CHANGE;
    public static final int reasonExcessiveResourceUsage =
            ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE;
    public static final int reasonUserRequested = ApplicationExitInfo.REASON_USER_REQUESTED;
    public static final int reasonUserStopped = ApplicationExitInfo.REASON_USER_STOPPED;
    public static final int reasonDependencyDied = ApplicationExitInfo.REASON_DEPENDENCY_DIED;
    public static final int reasonOther = ApplicationExitInfo.REASON_OTHER;
    public static final int reasonFreezer = ApplicationExitInfo.REASON_FREEZER;
    public static final int reasonPackageStateChange =
            ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE;
    public static final int reasonPackageUpdated = ApplicationExitInfo.REASON_PACKAGE_UPDATED;

    /**
     * Shared instance, used by the static crash path to reach the instance methods.
     */
    @NotNull
    public static final RewardedAdDiagnostics INSTANCE = new RewardedAdDiagnostics();

    /**
     * Lets installCrashHandler take effect once per process even when recordStage calls it
     * repeatedly or from several threads.
     */
    @NotNull
    public static final AtomicBoolean handlerInstalled = new AtomicBoolean(false);

    // Identifies the current process run; a different stored token means the earlier process ended.
    @NotNull
    public static final String processToken =
            java.util.UUID.randomUUID().toString();

    /**
     * The default handler in place before installation. It is volatile so the crashing thread sees
     * the value written by the installing thread.
     */
    @Nullable
    public static volatile Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Records the crash first and swallows any failure there, so a broken write never stops the
     * failure from being passed on. Recording must come before delegating because the previous
     * handler may end the process.
     */
    public static void handleUncaughtException(
            Context appContext,
            Thread thread,
            Throwable throwable
    ) {
        try {
            INSTANCE.recordJavaCrash(appContext, thread, throwable);
        } catch (Throwable ignored) {
        }

        Thread.UncaughtExceptionHandler previous = previousHandler;
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
            return;
        }

        // With no earlier handler to delegate to, the process kills itself so nothing keeps
        // running after the recorded failure.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void reset(@NotNull Context context) {
        clearAll(context);
    }

    /**
     * Removes only the stage keys. Afterwards buildDiagnostics finds stageAt 0, clears the rest
     * and returns null. commit writes synchronously, so the removal is on disk when this returns.
     */
    public void clearStage(@NotNull Context context) {
        prefs(context)
                .edit()
                .remove(KEY_STAGE)
                .remove(KEY_STAGE_AT)
                .remove(KEY_STAGE_PID)
                .remove(KEY_STAGE_PROCESS_TOKEN)
                .commit();
    }

    /**
     * compareAndSet lets only the first caller proceed. The application context is captured so the
     * handler does not keep the caller's context reachable.
     */
    public void installCrashHandler(@NotNull Context context) {
        if (!handlerInstalled.compareAndSet(false, true)) {
            return;
        }

        Context appContext = context.getApplicationContext();
        // Must be read before the new handler is set, otherwise the saved value would be this
        // handler itself and delegation would loop.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            handleUncaughtException(appContext, thread, throwable);
        });
    }

    /**
     * The stage text is cut to 80 characters for storage. commit is synchronous so the marker is
     * on disk before a crash can kill the process.
     */
    public void recordStage(@NotNull Context context, @NotNull String stage) {
        installCrashHandler(context);

        long now = System.currentTimeMillis();

        prefs(context)
                .edit()
                .putString(KEY_STAGE, StringsKt.take(stage, 80))
                .putLong(KEY_STAGE_AT, now)
                .putInt(KEY_STAGE_PID, android.os.Process.myPid())
                .putString(KEY_STAGE_PROCESS_TOKEN, processToken)
                .commit();

        // On API 30 and later, the system keeps this summary and returns it with a later exit
        // record, where buildDiagnostics reads it back. This summary uses the full stage text, not
        // the 80-character copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                ActivityManager manager =
                        context.getSystemService(ActivityManager.class);

                if (manager != null) {
                    byte[] summary =
                            ("rewarded_ad:" + stage).getBytes(Charsets.UTF_8);
                    manager.setProcessStateSummary(summary);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Checks the evidence in priority order: a Java crash, then a system exit record, then a token
     * mismatch, and returns null when none applies.
     */
    @Nullable
    public Map<String, Object> buildDiagnostics(@NotNull Context context) {
        SharedPreferences prefs = prefs(context);

        String stage = prefs.getString(KEY_STAGE, null);
        long stageAt = prefs.getLong(KEY_STAGE_AT, 0L);
        int previousPid = prefs.getInt(KEY_STAGE_PID, -1);
        String previousProcessToken =
                prefs.getString(KEY_STAGE_PROCESS_TOKEN, null);

        long javaCrashAt = prefs.getLong(KEY_JAVA_CRASH_AT, 0L);
        long now = System.currentTimeMillis();

        // stageAt 0 means no stage was ever recorded. A marker recorded 25 hours ago exceeds the
        // 24-hour limit, so both cases clear everything.
        if (stageAt <= 0L || now - stageAt > ONE_DAY_MILLIS) {
            clearAll(context);
            return null;
        }

        Map<String, Object> base = MapsKt.mutableMapOf(
                TuplesKt.to("feature", "rewarded_ad"),
                TuplesKt.to("sdk", "pangle_gromore"),
                TuplesKt.to("stage", stage != null ? stage : "unknown"),
                TuplesKt.to("stageAt", stageAt),
                TuplesKt.to("previousPid", previousPid),
                TuplesKt.to("manufacturer", Build.MANUFACTURER),
                TuplesKt.to("brand", Build.BRAND),
                TuplesKt.to("model", Build.MODEL),
                TuplesKt.to("sdkInt", Build.VERSION.SDK_INT),
                TuplesKt.to("androidRelease", Build.VERSION.RELEASE),
                TuplesKt.to("buildDisplay", Build.DISPLAY),
                TuplesKt.to("buildIncremental", Build.VERSION.INCREMENTAL),
                TuplesKt.to(
                        "supportedAbis",
                        ArraysKt.joinToString(
                                Build.SUPPORTED_ABIS,
                                ",",
                                "",
                                "",
                                -1,
                                "...",
                                null
                        )
                ),
                TuplesKt.to(
                        "kernelVersion",
                        System.getProperty("os.version") != null
                                ? System.getProperty("os.version")
                                : ""
                )
        );

        // When no crash was stored, javaCrashAt is 0, which is below any stageAt from an epoch
        // clock minus 10,000, so this branch is skipped. The crash keys are not cleared here, so
        // repeated calls keep reporting the same crash.
        if (javaCrashAt >= stageAt - EXIT_WINDOW_MILLIS) {
            base.put("reason", "CRASH_JAVA");
            base.put("reasonCode", reasonCrash);
            base.put("fatal", true);
            base.put("diagnosticConfidence", "confirmed_java");
            base.put("exceptionClass", prefs.getString(KEY_JAVA_CRASH_CLASS, null));
            base.put("exceptionMessage", prefs.getString(KEY_JAVA_CRASH_MESSAGE, null));
            base.put("thread", prefs.getString(KEY_JAVA_CRASH_THREAD, null));
            base.put("stackTrace", prefs.getString(KEY_JAVA_CRASH_STACK, null));
            base.put("crashAt", javaCrashAt);
            return base;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ApplicationExitInfo exitInfo = findLatestExitInfo(context, stageAt, previousPid);

            if (exitInfo != null) {
                // Only this branch derives fatal from the exit reason; the Java crash branch is
                // always fatal and the token branch never is.
                base.put("reason", reasonName(exitInfo.getReason()));
                base.put("reasonCode", exitInfo.getReason());
                base.put("fatal", isFatalReason(exitInfo.getReason()));
                base.put("diagnosticConfidence", "system_exit_info");
                base.put("exitTimestamp", exitInfo.getTimestamp());
                base.put("importance", exitInfo.getImportance());
                base.put("status", exitInfo.getStatus());
                base.put("description", exitInfo.getDescription());
                base.put("pssKb", exitInfo.getPss());
                base.put("rssKb", exitInfo.getRss());
                base.put("processName", exitInfo.getProcessName());

                String summary = null;
                try {
                    byte[] raw = exitInfo.getProcessStateSummary();
                    if (raw != null) {
                        summary = new String(raw, Charsets.UTF_8);
                    }
                } catch (Throwable ignored) {
                }

                // Stays null when no summary was attached or reading it failed.
                base.put("systemProcessStateSummary", summary);
                return base;
            }
        }

        // A stored token from a different process run means that run ended, but no crash or exit
        // record explained it. A token equal to the current one means this live process wrote the
        // marker, so nothing has ended yet.
        if (previousProcessToken != null
                && !Intrinsics.areEqual(previousProcessToken, processToken)) {
            base.put("reason", "PROCESS_ENDED_DURING_REWARDED_AD");
            base.put("reasonCode", -1);
            base.put("fatal", false);
            base.put("diagnosticConfidence", "suspected_stage_marker");
            return base;
        }

        return null;
    }
    /**
     * Records the class, the thread name, the message cut to 1,000 characters and the truncated
     * stack, together with the current time. commit is synchronous because the process is about to
     * end.
     */
    public void recordJavaCrash(
            Context context,
            Thread thread,
            Throwable throwable
    ) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);

        String stack = stringWriter.toString();
        if (stack.length() > MAX_STACK_CHARS) {
            stack = stack.substring(0, MAX_STACK_CHARS);
        }

        prefs(context)
                .edit()
                .putLong(KEY_JAVA_CRASH_AT, System.currentTimeMillis())
                .putString(KEY_JAVA_CRASH_THREAD, thread.getName())
                .putString(KEY_JAVA_CRASH_CLASS, throwable.getClass().getName())
                .putString(
                        KEY_JAVA_CRASH_MESSAGE,
                        throwable.getMessage() != null
                                ? StringsKt.take(throwable.getMessage(), 1000)
                                : null
                )
                .putString(KEY_JAVA_CRASH_STACK, stack)
                .commit();
    }

    public void clearAll(Context context) {
        prefs(context).edit().clear().commit();
    }

    /**
     * Always resolves through the application context, so every caller reads and writes the same
     * file.
     */
    public SharedPreferences prefs(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only SIGNALED, CRASH, CRASH_NATIVE and ANR count as fatal. LOW_MEMORY, USER_STOPPED and
     * every other reason yield false.
     */
    public boolean isFatalReason(int reason) {
        return reason == reasonSignaled
                || reason == reasonCrash
                || reason == reasonCrashNative
                || reason == reasonAnr;
    }

    /**
     * Asks the system for the package's recent exit records, keeps those inside the exit window
     * that match the pid, and returns the one with the newest timestamp. Any exception yields
     * null.
     */
    @TargetApi(Build.VERSION_CODES.R)
    public ApplicationExitInfo findLatestExitInfo(
            Context context,
            long stageAt,
            int previousPid
    ) {
        try {
            ActivityManager activityManager =
                    context.getSystemService(ActivityManager.class);

            if (activityManager == null) {
                return null;
            }

            // pid 0 requests records for every pid, and 8 caps how many come back.
            List<ApplicationExitInfo> exitInfos =
                    activityManager.getHistoricalProcessExitReasons(
                            context.getPackageName(),
                            0,
                            8
                    );

            Iterator<ApplicationExitInfo> iterator = SequencesKt.filter(
                    SequencesKt.filter(
                            CollectionsKt.asSequence(exitInfos),
                            info -> isWithinExitWindow(stageAt, info)
                    ),
                    info -> matchesPid(previousPid, info)
            ).iterator();

            // Pick the matching exit record with the newest timestamp.
            if (!iterator.hasNext()) {
                return null;
            }
            ApplicationExitInfo latest = iterator.next();
            if (iterator.hasNext()) {
                long latestTimestamp = latest.getTimestamp();
                do {
                    ApplicationExitInfo candidate = iterator.next();
                    long timestamp = candidate.getTimestamp();
                    // The strict comparison keeps the earlier record on a timestamp tie.
                    if (latestTimestamp < timestamp) {
                        latest = candidate;
                        latestTimestamp = timestamp;
                    }
                } while (iterator.hasNext());
            }
            return latest;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static boolean isWithinExitWindow(long stageAt, ApplicationExitInfo info) {
        return info.getTimestamp() >= stageAt - EXIT_WINDOW_MILLIS;
    }

    public static boolean matchesPid(int previousPid, ApplicationExitInfo info) {
        // previousPid is -1 when no pid was stored, which turns the pid check off so every record
        // passes.
        return previousPid <= 0 || info.getPid() == previousPid;
    }

    /**
     * Codes not listed below come back as "UNKNOWN_" plus the number, so 99 gives "UNKNOWN_99".
     */
    public String reasonName(int reason) {
        switch (reason) {
            case reasonUnknown:
                return "UNKNOWN";
            case reasonExitSelf:
                return "EXIT_SELF";
            case reasonSignaled:
                return "SIGNALED";
            case reasonLowMemory:
                return "LOW_MEMORY";
            case reasonCrash:
                return "CRASH";
            case reasonCrashNative:
                return "CRASH_NATIVE";
            case reasonAnr:
                return "ANR";
            case reasonInitializationFailure:
                return "INITIALIZATION_FAILURE";
            case reasonPermissionChange:
                return "PERMISSION_CHANGE";
            case reasonExcessiveResourceUsage:
                return "EXCESSIVE_RESOURCE_USAGE";
            case reasonUserRequested:
                return "USER_REQUESTED";
            case reasonUserStopped:
                return "USER_STOPPED";
            case reasonDependencyDied:
                return "DEPENDENCY_DIED";
            case reasonOther:
                return "OTHER";
            case reasonFreezer:
                return "FREEZER";
            case reasonPackageStateChange:
                return "PACKAGE_STATE_CHANGE";
            case reasonPackageUpdated:
                return "PACKAGE_UPDATED";
            default:
                return "UNKNOWN_" + reason;
        }
    }
}
