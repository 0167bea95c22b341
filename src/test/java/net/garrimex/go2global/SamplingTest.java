/*
 * Checks how string lookups are sampled. Each test turns sampling on in the server settings before
 * init, so lookups are counted per code in the local database. The next successful init uploads
 * the counts and empties the table, while a failed init leaves them. Configured user tags limit
 * which users are sampled.
 */
package net.garrimex.go2global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import net.garrimex.go2global.common.Go2GlobalContext;
import net.garrimex.go2global.config.UserConfig;
import net.garrimex.go2global.db.Go2GlobalDBHelper;
import net.garrimex.go2global.init.Go2Global;

public class SamplingTest extends HostTestBase {

    @Test
    public void lookupsAreCountedAndUploadedOnTheNextInit() throws Exception {
        startSampling("");
        Go2Global.getString("greeting");
        Go2Global.getPageString("main", "greeting");
        Go2Global.getString("farewell");
        JsonArray rows = Go2GlobalDBHelper.getInstance().getStatisticResult();
        // Rows are per code, not per call or page: greeting was looked up once by getString and
        // once by getPageString, so it has one row with count 2.
        assertEquals(2, rows.size());
        assertEquals(2, count(rows, "greeting"));
        assertEquals(1, count(rows, "farewell"));

        assertTrue(init(KEY, "en"));
        // The table emptying is how the test knows that the upload after init has finished.
        waitFor(() -> Go2GlobalDBHelper.getInstance().getStatisticResult().size() == 0);
        JsonObject upload = server.exposures.get(0);
        assertEquals("en", upload.get("lgAlias").getAsString());
        assertEquals(2, count(upload.getAsJsonArray("strExposureList"), "greeting"));
    }

    @Test
    public void userTagsDecideWhetherALookupIsSampled() throws Exception {
        startSampling("gold,beta");
        Go2Global.updateUserInfo(new UserConfig.Builder().setUserTags("vip").build());
        waitFor(() -> true);
        Go2Global.getString("greeting");
        // None of the user's tags (vip) is among the configured ones (gold, beta), so nothing is
        // recorded; adding beta below makes the lookup count.
        assertEquals(0, Go2GlobalDBHelper.getInstance().getStatisticResult().size());

        Go2Global.updateUserInfo(new UserConfig.Builder().setUserTags("vip,beta").build());
        waitFor(() -> true);
        Go2Global.getString("greeting");
        assertEquals(1, Go2GlobalDBHelper.getInstance().getStatisticResult().size());
    }

    @Test
    public void failedUploadKeepsTheRows() throws Exception {
        startSampling("");
        Go2Global.getString("greeting");
        // With the wrong key the server refuses the requests, so neither init nor the upload goes
        // through.
        assertFalse(init("wrong-key", "en"));
        assertEquals(1, Go2GlobalDBHelper.getInstance().getStatisticResult().size());
        assertTrue(server.exposures.isEmpty());
    }

    private void startSampling(String tags) throws Exception {
        // The settings object is changed in place before init because the server's init answer
        // copies samplingConfig from it. The table is emptied so that rows from earlier tests
        // don't count.
        JsonObject sampling = server.settings.getAsJsonObject("samplingConfig");
        sampling.addProperty("enable", true);
        sampling.addProperty("rateValue", 10000);
        sampling.addProperty("tags", tags);
        Go2GlobalContext.getInstance().setContext(app);
        Go2GlobalDBHelper.getInstance().clearSamplingResultDatabase();
        assertTrue(init(KEY, "en"));
    }

    private static int count(JsonArray rows, String code) {
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (code.equals(row.get("code").getAsString())) {
                return row.get("count").getAsInt();
            }
        }
        // A code with no row also gives 0.
        return 0;
    }
}
