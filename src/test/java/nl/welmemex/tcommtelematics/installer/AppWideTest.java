package nl.welmemex.tcommtelematics.installer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import timber.log.Timber;

/**
 * What every screen and the whole app share: the offline banner and the log file.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWideTest {

    @Test
    public void bannerShowsWhileTheConnectionIsGone() throws Exception {
        AppRun.pointAt("127.0.0.1:9");
        LoginActivity login = AppRun.toLogin();
        String banner = login.getString(R.string.no_internet_connection);
        assertFalse(AppRun.screen(login).contains(banner));

        AppRun.setOnline(login, false);
        assertTrue(AppRun.screen(login).contains(banner));

        AppRun.setOnline(login, true);
        assertFalse(AppRun.screen(login).contains(banner));
    }

    @Test
    public void timberLogLandsInTheDaysFile() throws Exception {
        Timber.i("log line from the test");

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "TCommLogs/" + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()) + ".html");
        assertTrue(new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()).contains("log line from the test"));
    }
}
