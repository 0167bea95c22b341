/*
 * Drives the screenshot feature through its screens with Robolectric, running the main looper by
 * hand so that dialogs, clicks and server answers are handled only when idle, settle or confirm
 * runs it. capture initialises the SDK and makes two page lookups so that the page has codes. It
 * then saves a bitmap through GlobalScreenshot with a mapping callback for the same page and time.
 * openList grants storage permission and opens the list once its adapter has groups.
 * selectAllAndConfirm selects everything, runs a delete or upload action and confirms its dialog.
 * The tests cover day grouping, deleting, uploading with codes, the busy guard, selection across
 * reloads, editing codes and permission outcomes.
 */
package net.garrimex.go2global.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.garrimex.go2global.HostTestBase;
import net.garrimex.go2global.R;
import net.garrimex.go2global.base.util.permission.GarriMexPermissions;
import net.garrimex.go2global.data.model.ScreenshotEntity;
import net.garrimex.go2global.db.Go2GlobalDBHelper;
import net.garrimex.go2global.init.Go2Global;
import net.garrimex.go2global.logic.screenshot.GlobalScreenshot;
import net.garrimex.go2global.logic.screenshot.RequestPermissionActivity;
import net.garrimex.go2global.ui.activity.ImageInfoActivity;
import net.garrimex.go2global.ui.activity.PreviewActivity;
import net.garrimex.go2global.ui.activity.SelectScreenshotActivity;
import net.garrimex.go2global.ui.adapter.ScreenshotGroupAdapter;
import net.garrimex.go2global.ui.callback.G2GLoaderCallback;

public class ScreenshotsTest extends HostTestBase {

    @Test
    public void savedShotIsListedUnderItsDayWithThePageCodes() throws Exception {
        File shot = capture("home");
        // Codes are stored as JSON array text in the order the page looked them up in capture:
        // home_title, then greeting.
        assertEquals("[\"home_title\",\"greeting\"]",
                Go2GlobalDBHelper.getInstance().getTargetScreenshotInfo(shot.getPath()).getRelatedCodes());
        // A media row dated one day back; DATE_ADDED is in seconds, so now/1000 minus 86400. It
        // needs no file on disk to be listed.
        ContentValues yesterday = new ContentValues();
        yesterday.put(MediaStore.Images.Media.DATA, shot.getParent() + "/old.png");
        yesterday.put(MediaStore.Images.Media.DISPLAY_NAME, "old.png");
        yesterday.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 - 24 * 60 * 60);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, yesterday);

        SelectScreenshotActivity screen = openList();
        ScreenshotGroupAdapter groups = list(screen);
        // One group for today's shot and one for yesterday's row.
        assertEquals(2, groups.getItemCount());
        // The newest day comes first, and its date is the DateFormatUtil form of the current time
        // in seconds.
        assertEquals(DateFormatUtil.dateFormat(System.currentTimeMillis() / 1000), groups.getDataList().get(0).getDate());
        assertEquals(shot.getPath(), groups.getDataList().get(0).getScreenshots().get(0).getPath());
        RecyclerView days = screen.findViewById(R.id.rv_pictures);
        // The label shows a word for today and for yesterday instead of the date.
        assertEquals("今天", ((TextView) days.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());
        assertEquals("昨天", ((TextView) days.getChildAt(1).findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void deletingASelectedShotRemovesFileAndMediaRow() throws Exception {
        File shot = capture("home");
        SelectScreenshotActivity screen = openList();
        selectAllAndConfirm(screen, () -> screen.deleteSelected(null));
        assertFalse(shot.exists());
        // After the delete, both the adapter and the media table are empty.
        assertEquals(0, list(screen).getTotalItemCount());
        assertEquals(0, app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null).getCount());
    }

    @Test
    public void uploadingASelectedShotSendsItWithItsCodes() throws Exception {
        File shot = capture("home");
        SelectScreenshotActivity screen = openList();
        selectAllAndConfirm(screen, () -> screen.uploadSelected(null));
        // A successful upload removes the shot from the list, so the test waits for both the
        // mapping and the empty list.
        waitFor(() -> !server.pageCodeMappings.isEmpty() && list(screen).getTotalItemCount() == 0);
        // uiId is the page name given to capture, and stringIds are the codes it looked up.
        assertEquals("home", server.pageCodeMappings.get(0).get("uiId").getAsString());
        assertEquals("[\"home_title\",\"greeting\"]", server.pageCodeMappings.get(0).get("stringIds").toString());
        // The image bytes that the server kept from the multipart form equal the file on disk.
        assertArrayEquals(Files.readAllBytes(shot.toPath()), server.uploads.values().iterator().next());
        assertEquals("上传成功，您可前往Go2Global后台查看", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aBatchStaysBusyUntilItsLastFileAndAFailedUploadEndsIt() throws Exception {
        File first = capture("home");
        // The file name holds the time in milliseconds, so the pause keeps the two captures from
        // writing to the same file.
        Thread.sleep(2);
        capture("home");
        SelectScreenshotActivity screen = openList();
        // The top-right button selects every shot, here both of them.
        screen.findViewById(R.id.tv_right).performClick();
        settle();
        // what the confirm button calls, without running the main looper, so no answer comes in
        ReflectionHelpers.callInstanceMethod(screen, "onConfirmUploadSelectedImages");
        // Both files reach the server, but their answers wait on the main looper, which is not
        // run.
        waitQueued(() -> server.uploads.size() == 2);
        // the presenter's answer for the first file; the second is still on its way
        screen.onCodeSyncSuccessful(first);
        // A second confirm while one file of the batch is still open gets the busy toast instead
        // of a new upload.
        ReflectionHelpers.callInstanceMethod(screen, "onConfirmUploadSelectedImages");
        assertEquals("后台有上传任务正在执行，请稍候再试", ShadowToast.getTextOfLatestToast());
        // Running the looper now delivers the rest, so both mappings arrive and the list empties.
        waitFor(() -> server.pageCodeMappings.size() == 2 && list(screen).getTotalItemCount() == 0);

        File refused = capture("home");
        // The SDK still sends KEY, so with another key on the server every request is refused and
        // the upload fails.
        server.settings.addProperty("appKey", "other-key");
        SelectScreenshotActivity again = openList();
        selectAllAndConfirm(again, () -> again.uploadSelected(null));
        AlertDialog uploading = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> "上传失败，请稍后再次尝试".equals(ShadowToast.getTextOfLatestToast()));
        // The failure closes the progress dialog as well as showing the toast.
        assertFalse(uploading.isShowing());
        server.settings.addProperty("appKey", KEY);
        // Nothing is selected again before the retry; the third mapping and an upload named after
        // the refused file show that the shot stayed selected.
        again.uploadSelected(null);
        confirm();
        waitFor(() -> server.pageCodeMappings.size() == 3);
        assertTrue(server.uploads.keySet().stream().anyMatch(url -> url.endsWith(refused.getName())));
    }

    @Test
    public void reloadedImagesKeepTheSelectionByNameOnly() {
        ScreenshotGroupAdapter adapter = new ScreenshotGroupAdapter(app);
        G2GLoaderCallback loader = new G2GLoaderCallback(app, adapter);
        // The loader argument is null, since only the cursor is read here.
        loader.onLoadFinished(null, images());
        ScreenshotEntity picked = adapter.getDataList().get(0).getScreenshots().get(0);
        picked.setSelect(true);
        // Both the entity's flag and the adapter's selected list are set, and the reload is
        // checked against both.
        adapter.getSelectedImages().add(picked);
        // The same rows are loaded again, which builds new entity objects.
        loader.onLoadFinished(null, images());
        ScreenshotEntity reloaded = adapter.getDataList().get(0).getScreenshots().get(0);
        assertTrue(reloaded.isSelect());
        // The selected list holds only the new entity; the old object is not kept next to it.
        assertEquals(Collections.singletonList(reloaded), adapter.getSelectedImages());
    }

    @Test
    public void imageInfoListsTheCodesAndASwipeRemovesOne() throws Exception {
        File shot = capture("home");
        SelectScreenshotActivity screen = openList();
        RecyclerView day = ((RecyclerView) screen.findViewById(R.id.rv_pictures)).getChildAt(0).findViewById(R.id.rv_screenshot);
        // Clicking an image starts the preview; each next screen is built from the intent that the
        // previous one started.
        day.getChildAt(0).findViewById(R.id.iv_image).performClick();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.tv_right).performClick();
        ImageInfoActivity info = Robolectric.buildActivity(ImageInfoActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        RecyclerView codes = info.findViewById(R.id.rv_code);
        settle();
        assertEquals(2, codes.getAdapter().getItemCount());
        // Each code row shows a label followed by the code's current translation.
        assertEquals("词条内容：Home page", ((TextView) codes.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());

        // The swipe helper is attached as the first item decoration. Its callback is read from a
        // private field so that a left swipe can be run without touch events.
        ItemTouchHelper swipe = (ItemTouchHelper) codes.getItemDecorationAt(0);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(swipe, "mCallback");
        callback.onSwiped(codes.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(1, codes.getAdapter().getItemCount());
        // The swipe also rewrites the stored codes for the shot, not only the list.
        assertEquals("[\"greeting\"]", Go2GlobalDBHelper.getInstance().getTargetScreenshotInfo(shot.getPath()).getRelatedCodes());
    }

    @Test
    public void permissionOutcomes() throws Exception {
        // Without the permission and with a rationale due, opening the list shows the explanation
        // dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        SelectScreenshotActivity denied = Robolectric.buildActivity(SelectScreenshotActivity.class).setup().get();
        assertEquals("此应用需要获取访问设备存储权限，才能提供截图功能。", message(ShadowDialog.getLatestDialog()));

        GarriMexPermissions.getInstance().setHost(denied).setRequestCode(1001).setRequestPermission(Manifest.permission.CAMERA).request();
        // A permission that the helper does not find declared, here CAMERA, gives a toast instead
        // of a request.
        assertEquals("未检测到权限声明", ShadowToast.getTextOfLatestToast());

        RequestPermissionActivity asking = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        confirm();
        assertFalse(asking.isFinishing());
        // Confirming the dialog asks for the permission with request code 1000, and the activity
        // stays open for the answer.
        assertEquals(1000, shadowOf(asking).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the activity finishes at once.
        assertTrue(Robolectric.buildActivity(RequestPermissionActivity.class).setup().get().isFinishing());
    }

    /** Two images of one day, the second without a display name. */
    private static MatrixCursor images() {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED});
        // DATE_ADDED is in seconds, like the media rows.
        long now = System.currentTimeMillis() / 1000;
        cursor.addRow(new Object[]{"/pictures/a.png", "a.png", now});
        cursor.addRow(new Object[]{"/pictures/b.png", null, now});
        return cursor;
    }

    /** What the capture hands to GlobalScreenshot after the page looked up two codes. */
    private File capture(String page) throws Exception {
        assertTrue(init(KEY, "en"));
        // These lookups with a page name are what give the page its codes for the mapping.
        Go2Global.getPageString(page, "home_title");
        Go2Global.getPageString(page, "greeting");
        long time = System.currentTimeMillis();
        new GlobalScreenshot(app).takeScreenshot(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), page + "_" + time,
                PageCodeMappingHelper.getInstance().saveCallback(page, time));
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "go2global/" + page + "_" + time + ".png");
        assertTrue(shot.exists());
        return shot;
    }

    private SelectScreenshotActivity openList() throws Exception {
        // The permission is granted first so the list opens without the dialog tested in
        // permissionOutcomes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelectScreenshotActivity screen = Robolectric.buildActivity(SelectScreenshotActivity.class).setup().get();
        waitFor(() -> list(screen).getItemCount() > 0);
        // Filling the adapter is not enough; the RecyclerView must also lay out its children
        // before getChildAt can find them.
        settle();
        return screen;
    }

    private void selectAllAndConfirm(SelectScreenshotActivity screen, Runnable action) {
        screen.findViewById(R.id.tv_right).performClick();
        settle();
        // Every caller has exactly one shot listed at this point.
        assertEquals(1, list(screen).getSelectedImages().size());
        action.run();
        confirm();
        settle();
    }

    /** Clicks the latest dialog's positive button; the dialog runs the click from the main looper. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScreenshotGroupAdapter list(SelectScreenshotActivity screen) {
        return (ScreenshotGroupAdapter) ((RecyclerView) screen.findViewById(R.id.rv_pictures)).getAdapter();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the TextView an AlertDialog uses for its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void settle() {
        // Runs the main looper across 100 ms of simulated time, so posts delayed within that span
        // run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
