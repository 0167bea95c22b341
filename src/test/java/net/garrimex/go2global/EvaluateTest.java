/*
 * Drives the feedback screen against the stub server. open asks Go2Global to evaluate a code,
 * takes the intent it started and builds the activity from it. One test rates a string and checks
 * the JSON the server received. The other checks that an unknown code or a debug init leaves
 * submit disabled with an explanatory label.
 */
package net.garrimex.go2global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.garrimex.go2global.init.Go2Global;
import net.garrimex.go2global.ui.activity.EvaluateActivity;
import net.garrimex.go2global.ui.widgets.G2GRatingBar;

public class EvaluateTest extends HostTestBase {

    @Test
    public void feedbackOnAStringReachesTheServer() throws Exception {
        assertTrue(init(KEY, "en"));
        EvaluateActivity screen = open("greeting");
        TextView source = screen.findViewById(R.id.tv_source);
        // The texts fill in asynchronously, so the looper is pumped until the source appears
        // before the other fields are read.
        waitFor(() -> source.getText().length() > 0);
        assertEquals("greeting", text(screen, R.id.tv_code));
        // The expected texts for code greeting come from the stub server's data.
        assertEquals("您好", source.getText().toString());
        assertEquals("Hello there", text(screen, R.id.tv_target));

        ((G2GRatingBar) screen.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) screen.findViewById(R.id.et_feedback)).setText("  too formal ");
        // Rating 4 and padded feedback text are set before the click.
        screen.findViewById(R.id.btn_submit).performClick();
        // Submit closes the screen at once; the upload is checked afterwards.
        assertTrue(screen.isFinishing());
        waitFor(() -> !server.feedback.isEmpty());
        JsonObject sent = server.feedback.get(0);
        assertEquals("en", sent.get("targetLanguage").getAsString());
        assertEquals("greeting", sent.get("stringId").getAsString());
        assertEquals("Hello there", sent.get("stringContent").getAsString());
        assertEquals(4, sent.get("star").getAsInt());
        // The spaces around "  too formal " are trimmed before sending.
        assertEquals("too formal", sent.get("feedbackContent").getAsString());
    }

    @Test
    public void unknownCodeAndDebugBuildDisableSubmit() throws Exception {
        assertTrue(init(KEY, "en"));
        EvaluateActivity unknown = open("no_such_code");
        Button submit = unknown.findViewById(R.id.btn_submit);
        // Waits because the button is disabled only after an asynchronous lookup finds no entry.
        waitFor(() -> !submit.isEnabled());
        assertEquals("没有对应的词条", submit.getText().toString());

        // Re-inits with an extra true argument, which the debug label checked below depends on; no
        // wait for a ready callback follows.
        Go2Global.init(app, KEY, "en", false, true);
        Button debugSubmit = open("greeting").findViewById(R.id.btn_submit);
        // Checked without waiting, so this state is already set when the screen is built.
        assertFalse(debugSubmit.isEnabled());
        assertEquals("Debug 模式下不支持该功能", debugSubmit.getText().toString());
    }

    private EvaluateActivity open(String code) throws Exception {
        Go2Global.evaluateString(code);
        // A condition that is already true still runs the main looper once, letting the posted
        // activity start happen.
        waitFor(() -> true);
        // The intent evaluateString started on the application is caught, and the activity is
        // built from it by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
    }

    private static String text(EvaluateActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
