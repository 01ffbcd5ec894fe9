/*
 * Robolectric tests of behaviour that every screen shares, each driven through the AppRun helpers.
 * The offline banner is checked on the login screen as connectivity is switched off and on again.
 * SnackBarQueue messages are queued and must appear one after another in order. A Timber line must
 * reach the day's HTML log file under Downloads. The first two tests start no server and only need
 * the login screen.
 */
package nl.welmemex.tcommtelematics.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.welmemex.tcommtelematics.installer.lib.SnackBarQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import timber.log.Timber;

/**
 * What every screen and the whole app share: the offline banner, the message queue and the log
 * file.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWideTest {

    @Test
    public void bannerShowsWhileTheConnectionIsGone() throws Exception {
        // No server runs in this test, so the app is pointed at an address where nothing answers
        // before the login screen opens.
        AppRun.pointAt("127.0.0.1:9");
        LoginActivity login = AppRun.toLogin();
        String banner = login.getString(R.string.no_internet_connection);
        // This baseline shows the banner is absent while online, so the two assertions below prove
        // that setOnline alone adds and removes it.
        assertFalse(AppRun.screen(login).contains(banner));

        AppRun.setOnline(login, false);
        assertTrue(AppRun.screen(login).contains(banner));

        AppRun.setOnline(login, true);
        assertFalse(AppRun.screen(login).contains(banner));
    }

    @Test
    public void queuedMessagesShowOneAfterTheOther() throws Exception {
        AppRun.pointAt("127.0.0.1:9");
        LoginActivity login = AppRun.toLogin();
        List<String> messages = Arrays.asList("first", "second", "third");
        // All three messages are queued before runQueue starts, so the queue holds the whole list
        // when it begins showing them.
        messages.forEach(SnackBarQueue.getInstance()::addToQueue);
        SnackBarQueue.getInstance().runQueue(login.findViewById(android.R.id.content));

        List<String> seen = new ArrayList<>();
        // The main looper is advanced 50 ms at a time, for at most 200 rounds (10 s of looper
        // time), stopping early once all three have been seen. Each message is recorded the first
        // round its text is on screen. Two messages appearing in the same round would be recorded
        // in list order.
        for (int i = 0; i < 200 && seen.size() < messages.size(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String screen = AppRun.screen(login);
            messages.stream().filter(m -> screen.contains(m) && !seen.contains(m)).forEach(seen::add);
        }
        assertEquals(messages, seen);
    }

    @Test
    public void timberLogLandsInTheDaysFile() throws Exception {
        Timber.i("log line from the test");

        // The file is Downloads/TCommLogs/ plus today's date as two-digit day, two-digit month and
        // four-digit year in the default locale, plus ".html".
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "TCommLogs/" + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()) + ".html");
        assertTrue(new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()).contains("log line from the test"));
    }
}
