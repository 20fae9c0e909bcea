package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M3: the debug log goes to a file under basePath/logs, as JPLApplication sets it up when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void turnOff() {
        FileLogger.init(context, false, false, null);
    }

    @Test
    public void M3_debugLinesAreWrittenToTheLogFolder() throws Exception {
        FileLogger.logDebug("WelcomeActivity", "onActivityResult");
        FileLogger.flush();

        File[] logs = new File(Environment.getExternalStorageDirectory() + Constants.basePath + "/logs").listFiles();
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(text, text.contains("/" + context.getPackageName() + " d/WelcomeActivity: onActivityResult"));
    }
}
