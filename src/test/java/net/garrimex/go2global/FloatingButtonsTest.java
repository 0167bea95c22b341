/*
 * Checks the floating buttons against the stub server's enableScreenshot setting. showButtons
 * inits, grants overlay permission, runs a show method and collects the tv_text views from every
 * window Robolectric's window manager holds. Clicks go to each label's parent. A capture is
 * detected by a message the capture code logs here, which is why logging is turned on.
 */
package net.garrimex.go2global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import net.garrimex.go2global.common.Const;
import net.garrimex.go2global.init.Go2Global;
import net.garrimex.go2global.ui.activity.SelectScreenshotActivity;

public class FloatingButtonsTest extends HostTestBase {

    /**
     * Part of the message the capture code logs; finding it shows a capture was attempted.
     */
    private static final String CAPTURE_PATH = "only available between API 21 and 28";

    @Test
    public void captureAndUploadButtons() throws Exception {
        List<TextView> buttons = showButtons(true, Go2Global::showFloatingWindow);
        // Two buttons in a fixed order: capture first, upload second.
        assertEquals(2, buttons.size());
        assertEquals("截图", buttons.get(0).getText().toString());
        assertEquals("上传", buttons.get(1).getText().toString());

        ((View) buttons.get(1).getParent()).performClick();
        assertEquals(SelectScreenshotActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Capturing works from the current app activity, so one is set before clicking capture.
        Go2Global.setAppActivity(Robolectric.buildActivity(Activity.class).setup().get());
        ((View) buttons.get(0).getParent()).performClick();
        assertTrue(logged(CAPTURE_PATH));
    }

    @Test
    public void autoCaptureButtonTogglesAndCapturesOnPageChange() throws Exception {
        TextView button = showButtons(true, Go2Global::showAutoScreenshotFloatingWindow).get(0);
        assertEquals("自动截图", button.getText().toString());
        // The idle background is kept to show that toggling changes it.
        Drawable idle = button.getBackground();

        ((View) button.getParent()).performClick();
        assertTrue(Const.TOGGLE_AUTO_TAKE_SCREENSHOT);
        assertEquals("停止", button.getText().toString());
        // Compared by constant state, so the check is about the drawable's content rather than the
        // object.
        assertNotEquals(idle.getConstantState(), button.getBackground().getConstantState());

        Go2Global.setAppActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Go2Global.setScreenshotPageId("main");
        // Nothing is captured right after the page id is set; the auto capture is delayed.
        assertFalse(logged(CAPTURE_PATH));
        // Advancing the main looper by 300 ms runs the delayed capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(logged(CAPTURE_PATH));

        ((View) button.getParent()).performClick();
        // A second click turns the shared flag off and restores the label.
        assertFalse(Const.TOGGLE_AUTO_TAKE_SCREENSHOT);
        assertEquals("自动截图", button.getText().toString());
    }

    @Test
    public void nothingShowsWhenTheServerDisablesScreenshots() throws Exception {
        // With enableScreenshot false, no window with a tv_text view is added.
        assertTrue(showButtons(false, Go2Global::showFloatingWindow).isEmpty());
    }

    private List<TextView> showButtons(boolean enabled, Runnable show) throws Exception {
        // The setting is put on the stub server before init, whose settings fetch must see it.
        server.settings.addProperty("enableScreenshot", enabled);
        assertTrue(init(KEY, "en"));
        Go2Global.setLogEnable(true);
        // Robolectric reports overlay permission as granted, so show adds views directly instead
        // of starting FloatActivity.
        ShadowSettings.setCanDrawOverlays(true);
        show.run();
        // Runs the looper once so posted window additions happen.
        waitFor(() -> true);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // Windows without a tv_text view are dropped, so only button windows are counted.
        return windows.getViews().stream().map(v -> (TextView) v.findViewById(R.id.tv_text))
                .filter(v -> v != null).collect(Collectors.toList());
    }
}
