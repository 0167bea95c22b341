import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import net.garrimex.go2global.R;
import net.garrimex.go2global.common.API;
import net.garrimex.go2global.init.Go2Global;
import net.garrimex.go2global.ui.activity.EvaluateActivity;
import stubs.android.MediaStoreProvider;
import stubs.server.StubServer;

/**
 * A short host app for the SDK, run by Robolectric: mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {

    @Test
    public void run() throws Exception {
        // the host's part: the server (the stand-in here), MediaStore, an activity
        StubServer server = new StubServer(new File("stubs/server/data"));
        API.REQUEST_SCHEME = "http://";
        API.HOST_URL_CN = server.address();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AtomicReference<Boolean> ready = new AtomicReference<>();
        Go2Global.setOnTranslationPreparedCallback(ready::set);
        Go2Global.init(activity, "demo-app-key", "en", false);
        waitUntil(() -> ready.get() != null);
        say("init(en) -> ready " + ready.get());
        say("getString(home_title) -> " + Go2Global.getString("home_title"));
        say("getPageString(main, farewell) -> " + Go2Global.getPageString("main", "farewell"));
        say("getString(missing, Retry) -> " + Go2Global.getString("missing", "Retry"));

        ready.set(null);
        Go2Global.updateLanguage("zh");
        waitUntil(() -> ready.get() != null);
        waitUntil(() -> "你好".equals(Go2Global.getString("greeting")));
        say("updateLanguage(zh) -> ready " + ready.get() + ", getString(greeting) -> " + Go2Global.getString("greeting"));

        Go2Global.evaluateString("greeting");
        waitUntil(() -> true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
        TextView source = evaluate.findViewById(R.id.tv_source);
        waitUntil(() -> source.getText().length() > 0);
        say("evaluateString(greeting) -> " + intent.getComponent().getShortClassName() + " source "
                + source.getText() + ", translation " + ((TextView) evaluate.findViewById(R.id.tv_target)).getText());

        ShadowSettings.setCanDrawOverlays(true);
        Go2Global.showFloatingWindow();
        waitUntil(() -> true);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        StringBuilder buttons = new StringBuilder();
        windows.getViews().stream().map(v -> (TextView) v.findViewById(R.id.tv_text))
                .filter(v -> v != null).forEach(v -> buttons.append(' ').append(v.getText()));
        say("showFloatingWindow() -> overlay buttons:" + buttons);
        server.stop();
    }

    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }
}
