/*
 * Creates tasks and visits through tasks_h, adds and deletes a visit's photos in VisitPhotoView,
 * and saves an image from PhotoViewer. Each screen is built with Robolectric after signIn, its
 * fields are filled through their views, and results are read back from the task and visit_photo
 * tables, the server's image directory or the shadow ContentResolver. A save ends in a success
 * dialog: confirmSaved presses its confirm button and then requires the screen to be finishing.
 * Visit 2 starts with one photo, and photosOfVisit2 waits for it.
 */
package com.valrofen.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

/** New tasks and visits (tasks_h), a visit's photos (VisitPhotoView) and the photo viewer. */
public class TasksTest extends StandInTest {

    /**
     * FromVisit picks between a new task (false) and a new visit (true) on the same screen.
     */
    private tasks_h newTask(boolean fromVisit) {
        signIn("VALCO", "admin", "1");
        return Robolectric.buildActivity(tasks_h.class, new Intent(context, tasks_h.class).putExtra("FromVisit", fromVisit)).setup().get();
    }

    /** Closes the success message, which returns to the caller. */
    private void confirmSaved(Activity screen) {
        waitForDialog("تم الحفظ بنجاح");
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        // Two seconds of looper time let a delayed finish run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNewTaskStoresItsClientDatesAndRemark() {
        tasks_h screen = newTask(false);
        // The client list fills asynchronously, and choosing before then would find no entries.
        waitUntil(() -> screen.arrayListClient.size() > 0);
        pick(screen, R.id.clientSpinner, "الأمل");
        screen.findViewById(R.id.ToDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 0 is January and the stored to_dt is 2031-01-20.
        picker.updateDate(2031, 0, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's callback update the form before it is saved.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.Description)).setText("تحصيل دفعة & متابعة");
        ((EditText) screen.findViewById(R.id.Remark)).setText("قبل نهاية الشهر");
        screen.findViewById(R.id.save).performClick();
        confirmSaved(screen);
        Map<String, Object> task = one("SELECT * FROM task WHERE company = 'VALCO' AND pln_id = 4");
        assertEquals("تحصيل دفعة & متابعة", task.get("pln_dscr_ar"));
        // Choosing the client by name stores its account number, which is 120002 for this one.
        assertEquals("120002", task.get("acc_no"));
        assertEquals("0", task.get("pln_src"));
        assertEquals("2031-01-20", task.get("to_dt").toString());
        assertEquals("قبل نهاية الشهر", task.get("rmrk"));
        assertEquals("admin", task.get("created_by"));
        // The new task is expected as the first row of the tasks list.
        TaskView tasks = Robolectric.buildActivity(TaskView.class, new Intent(context, TaskView.class).putExtra("FromVisit", false)).setup().get();
        RecyclerView list = tasks.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("تحصيل دفعة & متابعة", ((TextView) list.getChildAt(0).findViewById(R.id.Task_Ar)).getText().toString());
    }

    @Test
    public void aVisitNeedsADescriptionAndIsForTheCurrentBranch() {
        tasks_h screen = newTask(true);
        assertEquals("زيارة جديدة 1-الفرع الرئيسي", ((TextView) screen.findViewById(R.id.TITLE)).getText().toString());
        // Saving without a description shows the dialog and writes no row.
        screen.findViewById(R.id.save).performClick();
        assertEquals("يجب إدخال وصف المهمة", dialogTitle());
        assertTrue(server.query("SELECT * FROM task WHERE pln_id = 4").isEmpty());
        ((EditText) screen.findViewById(R.id.Description)).setText("زيارة بقالة الريان");
        screen.findViewById(R.id.save).performClick();
        confirmSaved(screen);
        Map<String, Object> visit = one("SELECT * FROM task WHERE company = 'VALCO' AND pln_id = 4");
        // A visit is stored with pln_src '1', where the task in the test above has '0', and loc is
        // the current branch, 1.
        assertEquals("1", visit.get("pln_src"));
        assertEquals("1", visit.get("loc"));
    }

    private VisitPhotoView photosOfVisit2() {
        signIn("VALCO", "admin", "1");
        VisitPhotoView screen = Robolectric.buildActivity(VisitPhotoView.class,
                new Intent(context, VisitPhotoView.class).putExtra("plnId", "2")).setup().get();
        waitUntil(() -> rows(screen).getAdapter().getItemCount() == 1);
        return screen;
    }

    private static RecyclerView rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Idling before returning applies pending adapter updates, so item counts and child rows
        // are current.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void aPhotoFromTheGalleryAndOneFromTheCameraAreUploaded() throws Exception {
        VisitPhotoView screen = photosOfVisit2();
        // A 4 by 4 PNG in the cache directory serves as the file the gallery returns.
        File png = new File(context.getCacheDir(), "shelf.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((EditText) screen.findViewById(R.id.Remark)).setText("الرف");
        screen.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers the result as if the gallery had returned the PNG's file Uri.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitUntil(() -> rows(screen).getAdapter().getItemCount() == 2);
        // The remark typed before the pick is stored with the new photo as sno 2.
        assertEquals("الرف", one("SELECT rmrk FROM visit_photo WHERE pln_id = 2 AND sno = 2").get("rmrk"));
        // CAMERA is granted first, and the click is then expected to start the capture intent.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera result carries an 8 by 8 bitmap in the data extra.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        waitUntil(() -> rows(screen).getAdapter().getItemCount() == 3);
        // file_path is relative to the server's image directory, and the written file must not be
        // empty.
        assertTrue(new File(server.imageDir().toFile(), (String) one("SELECT file_path FROM visit_photo WHERE pln_id = 2 AND sno = 3").get("file_path")).length() > 0);
    }

    @Test
    public void aPhotoIsDeletedAndOpensInTheViewer() {
        VisitPhotoView screen = photosOfVisit2();
        View row = rows(screen).getChildAt(0);
        row.findViewById(R.id.Increaze).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoViewer.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets a full URL: the base URL with /az replaced by /img/, followed by the
        // photo's path.
        assertEquals(server.baseUrl().replace("/az", "/img/") + "visits/valco_2_1.png", viewer.getStringExtra("photo"));
        row.findViewById(R.id.Delete).performClick();
        waitUntil(() -> rows(screen).getAdapter().getItemCount() == 0);
        assertTrue(server.query("SELECT * FROM visit_photo WHERE pln_id = 2").isEmpty());
    }

    @Test
    public void theViewerShowsZoomsAndSavesThePhotoToTheGallery() {
        String url = server.baseUrl().replace("/az", "/img/") + "visits/valco_2_1.png";
        Activity viewer = Robolectric.buildActivity(PhotoViewer.class, new Intent(context, PhotoViewer.class).putExtra("photo", url)).setup().get();
        ImageView image = viewer.findViewById(R.id.imageView);
        // Saving before the image has loaded is expected to insert nothing.
        viewer.findViewById(R.id.save).performClick();
        assertTrue(shadowOf(context.getContentResolver()).getInsertStatements().isEmpty());
        waitUntil(() -> image.getDrawable() != null);
        viewer.findViewById(R.id.zoomInButton).performClick();
        // Zoom in is checked only by an animation being set on the image.
        assertNotNull(image.getAnimation());
        // The shadow resolver numbers its inserts, so this failing save is expected at media/1 and
        // the next save at media/2.
        shadowOf(context.getContentResolver()).registerOutputStreamSupplier(Uri.parse("content://media/external/images/media/1"), () -> {
            throw new IllegalStateException("storage full");
        });
        viewer.findViewById(R.id.save).performClick();
        assertEquals("تعذر حفظ الصورة.", ShadowToast.getTextOfLatestToast());
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(context.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/2"), gallery);
        viewer.findViewById(R.id.save).performClick();
        assertTrue(gallery.size() > 0);
        // The first recorded insert carries the display name Image.
        assertEquals("Image", shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.DISPLAY_NAME));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("تم حفظ الصورة بنجاح."));
    }
}
