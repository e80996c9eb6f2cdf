package com.dravimex.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs stubs/adserver/AdServer.java on a folder of answers that a test writes, and collects its
 * request log.
 */
final class AdServerStub {
    final File answers;
    final String base;
    final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Process process;

    AdServerStub() throws Exception {
        answers = Files.createTempDirectory("answers").toFile();
        // Runs the server as a single-file source program with the JDK that runs the tests. The
        // script path is relative to the working directory. Stderr is merged so that its lines
        // join the log.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/adserver/AdServer.java",
                answers.getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the server prints its first line. Everything from "http" on becomes the
        // base address.
        String first = out.readLine();
        base = first.substring(first.indexOf("http"));
        // Later lines are requests, read on a daemon thread so that the constructor returns and
        // the JVM can still exit. The list is synchronized because this thread writes it while the
        // test reads it.
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    log.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    void answer(String name, String content) throws Exception {
        Files.write(new File(answers, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    void clear() {
        for (File file : answers.listFiles()) {
            file.delete();
        }
        log.clear();
    }

    /**
     * Empties the answers and the log, points the app at the stand-in and leaves the ad library
     * as a new start finds it: no EULA dialog waiting, not restricted, the app's key.
     */
    void prepare(Context context) {
        clear();
        pointAt(context);
        AdCache.setEulaShowing(false);
        Main.waitingForOptin.clear();
        AdPrefs.setRestricted(false);
        AdConfig.setApiKey("YOUR_API_KEY");
    }

    /** Stores the stand-in's address where Url reads it. */
    void pointAt(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("adserver", base)
                .putString("videostat", base + "videostat").commit();
    }

    int count(String prefix) {
        // Streaming a synchronizedList must hold its lock, or an add from the reader thread can
        // throw ConcurrentModificationException.
        synchronized (log) {
            return (int) log.stream().filter(line -> line.startsWith(prefix)).count();
        }
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s limit. The looper is idled before each check so that
        // posted work has run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    void awaitRequest(String prefix) throws InterruptedException {
        until(() -> count(prefix) > 0);
    }

    /** Lets the ad library's threads finish what they started, then the main looper. */
    static void settle() throws InterruptedException {
        // A fixed wait, for background work that offers nothing to wait on.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Moves the times that the ad library stored (next call times, cache expiry) millis into the
     * past, as if that much time had passed: System.currentTimeMillis() is not Robolectric's.
     */
    static void passTime(Context context, long millis) {
        // Covers every preferences file of the app, and shifts only Long values. Example: a next
        // call time 10 000 ms ahead, shifted by 11000, lies 1000 ms in the past.
        for (String file : new File(context.getDataDir(), "shared_prefs").list()) {
            // The files are named with .xml, and the preferences name is the file name without it.
            SharedPreferences prefs = context.getSharedPreferences(file.replace(".xml", ""), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                if (entry.getValue() instanceof Long) {
                    editor.putLong(entry.getKey(), (Long) entry.getValue() - millis);
                }
            }
            editor.commit();
        }
    }

    void stop() {
        process.destroy();
    }
}
