/*
 * Exercises the borrowing screens under a freshly logged-in session. It covers the paged list of
 * applications with each row's pictures, documents and audit state, the picture page and document
 * download opened from a row, the file and picture pickers, and uploading an application that then
 * tops the list. The helpers build rows and grid cells straight from adapters, drag the ScrollView
 * to ask for the next page, and run each picker as its own activity before handing its result
 * back. Every test starts from reset() and logInDemo(), and assertNoSecretsInTheClear runs after
 * each.
 */
package com.jalrera;

import static com.jalrera.Server.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrera.activity.BorrowingPrefectureActivity;
import com.jalrera.activity.BorrowingprefectureImgPageActivity;
import com.jalrera.activity.CheckLocalImagesActivity;
import com.jalrera.activity.FileDownloadPageActivity;
import com.jalrera.activity.LoaderFileActivity;
import com.jalrera.activity.MultiImageSelectorActivity;
import com.jalrera.activity.R;
import com.jalrera.activity.UploadInformationActivity;
import com.jalrera.entity.BorrowingPrefectureEntity;
import com.jalrera.model.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Borrowing applications: the list with its attachments, the picture page, download, upload. */
@RunWith(RobolectricTestRunner.class)
public class BorrowingTest {

    @Before
    public void setUp() {
        reset();
        logInDemo();
    }

    @After
    public void nothingSecretCrossedTheNetworkInTheClear() {
        assertNoSecretsInTheClear();
    }

    /**
     * Opens the list and waits until the adapter holds exactly rows items; for example,
     * applications(2) returns once the first page of two has loaded.
     */
    private static BorrowingPrefectureActivity applications(int rows) {
        BorrowingPrefectureActivity b = Robolectric.buildActivity(BorrowingPrefectureActivity.class).setup().get();
        ListView list = (ListView) b.findViewById(R.id.borrowingPrefecture_content_listView);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return b;
    }

    /**
     * Builds row i fresh from the adapter with no view to reuse, so the result does not depend on
     * which rows the ListView has laid out.
     */
    private static View row(BorrowingPrefectureActivity b, int i) {
        ListView list = (ListView) b.findViewById(R.id.borrowingPrefecture_content_listView);
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Does the same for cell i of the given GridView inside a row.
     */
    private static View cell(View row, int grid, int i) {
        GridView g = (GridView) row.findViewById(grid);
        return g.getAdapter().getView(i, null, g);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Drags the list's ScrollView to its end, as the user does to load the next page. */
    private static void dragToEnd(BorrowingPrefectureActivity b) {
        ScrollView scroll = (ScrollView) b.findViewById(R.id.scrollView1);
        // scrollTo places the view at its end but sends no touch, so the move and up events are
        // passed straight to the registered touch listener afterwards.
        scroll.scrollTo(0, 100000);
        View.OnTouchListener touch = shadowOf(scroll).getOnTouchListener();
        touch.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        touch.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void everyApplicationIsLaidOutWithItsOwnStateAsPagesLoad() throws Exception {
        // Three more applications are posted under the session before the list opens, each naming
        // one picture and one certificate file.
        String session = prefs("user").getString("jsessionId", null);
        for (String name : new String[] {"赵一", "钱二", "孙三"}) {
            assertEquals(200, post("https://www.p2p-lender.example/mobile/getBorrowApply.action", "jsessionId=" + session
                    + "&name=" + URLEncoder.encode(name, "UTF-8") + "&zone=3&idcardnum=110101199001011234&telephone="
                    + DEMO_MOBILE + "&address=x&uploadpic=1-a.png&uploadcertificate=2-b.pdf").getInt("code"));
        }
        // Only two rows show on opening, although six exist, so the rest must arrive by paging.
        BorrowingPrefectureActivity b = applications(2);
        assertEquals(View.GONE, b.findViewById(R.id.borrowingPrefecture_wu_LinearLayout).getVisibility());
        ListView list = (ListView) b.findViewById(R.id.borrowingPrefecture_content_listView);
        // Each drag adds a page of two rows, taking the count to 4 and then 6. The copy n exists
        // because a lambda can only capture an effectively final local.
        for (int rows = 4; rows <= 6; rows += 2) {
            dragToEnd(b);
            int n = rows;
            waitFor(() -> list.getChildCount() == n);
        }
        // Newest first: the three just posted in reverse order, then the applications that were
        // already there, each with its own audit state.
        String[] names = {"孙三", "钱二", "赵一", "王小明", "王小明", "王小明"};
        int[] states = {R.string.weishenhe, R.string.weishenhe, R.string.weishenhe, R.string.weishenhe,
                R.string.shenheweitongguo, R.string.shenhetongguo};
        for (int i = 0; i < 6; i++) {
            View row = list.getChildAt(i);
            assertEquals(b.getString(R.string.xingming) + names[i], text(row, R.id.mingzi_textView));
            assertEquals(b.getString(R.string.shenhezhuangtai) + b.getString(states[i]), text(row, R.id.shenhezhuangtai_textView));
        }
        // An unaudited row hides its audit comment, and audited rows show it after the label.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.shenheyijian_textView).getVisibility());
        assertEquals(b.getString(R.string.shenheyijian) + "房产证明不清晰", text(list.getChildAt(4), R.id.shenheyijian_textView));
        assertEquals(b.getString(R.string.shenheyijian) + "资料齐全，审核通过", text(list.getChildAt(5), R.id.shenheyijian_textView));
        // The last row ends within the list's height, so the list has grown to hold all six rows.
        assertTrue(list.getChildAt(5).getBottom() <= list.getHeight());
        // A row reused for an audited application without a comment keeps none of the last one's.
        ((BorrowingPrefectureEntity) list.getAdapter().getItem(5)).setComment("");
        // Row 4's view carried a comment and is passed in as the view to reuse, so an empty result
        // proves the text is reset.
        assertEquals("", text(list.getAdapter().getView(5, list.getChildAt(4), list), R.id.shenheyijian_textView));

        dragToEnd(b);
        // Server.text is written out because the private text method declared here hides the
        // statically imported one of the same name.
        assertEquals(b.getString(R.string.yiwugengduoshuju), Server.text(b, R.id.loadMoreButton));
    }

    @Test
    public void aPictureOpensThePicturePageAtItself() {
        BorrowingPrefectureActivity b = applications(2);
        // Clicks the first picture of the second row; the page built from that intent must start
        // on it, shown as 1/1.
        cell(row(b, 1), R.id.wupintupian_gridView, 0).performClick();
        Intent open = shadowOf(b).getNextStartedActivity();
        assertEquals(BorrowingprefectureImgPageActivity.class.getName(), open.getComponent().getClassName());
        BorrowingprefectureImgPageActivity page = Robolectric.buildActivity(BorrowingprefectureImgPageActivity.class, open).setup().get();
        assertEquals(0, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("1/1", Server.text(page, R.id.textView1));
    }

    @Test
    public void aDocumentDownloadsThenOpensInItsViewer() throws Exception {
        BorrowingPrefectureActivity b = applications(2);
        View notes = cell(row(b, 0), R.id.zizhizhengming_gridView, 0);
        assertEquals("notes", text(notes, R.id.grid_item_textView1));
        File local = new File(Func.getParentFile(), "notes.txt");
        // Deleting any earlier copy makes the first click start a download instead of opening a
        // local file.
        local.delete();
        notes.performClick();
        Intent download = shadowOf(b).getNextStartedActivity();
        assertEquals(FileDownloadPageActivity.class.getName(), download.getComponent().getClassName());

        FileDownloadPageActivity d = Robolectric.buildActivity(FileDownloadPageActivity.class, download).setup().get();
        // The download page finishes by itself once done, then starts the viewer.
        waitFor(d::isFinishing);
        Intent viewer = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/msword", viewer.getType());
        assertEquals("application notes", new String(Files.readAllBytes(local.toPath()), "UTF-8"));

        // With the file now on disk, the same cell opens the viewer directly on the local path.
        notes.performClick();
        Intent again = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, again.getAction());
        assertEquals(local.getPath(), again.getData().getPath());
    }

    /**
     * Writes a one-colour 40 by 30 PNG under DCIM on external storage, so the picture picker has
     * real images to list.
     */
    private static File picture(String name, int color) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Runs the started picker and hands its result back, as Android does. */
    private static void pick(UploadInformationActivity upload, Class<? extends Activity> picker, int... cells) {
        // Takes the upload screen's pending start-for-result and builds that picker with the same
        // intent. The file picker's grid id differs from the image picker's. The assertion message
        // carries the picker name and cell count to explain a failure.
        Intent start = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), start.getComponent().getClassName());
        Activity p = Robolectric.buildActivity(picker, start).setup().get();
        GridView grid = (GridView) p.findViewById(picker == LoaderFileActivity.class ? R.id.loaderFile_gridView : R.id.image_grid);
        // Waits for at least as many cells as will be clicked, so no click asks for a position the
        // adapter does not have yet.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= cells.length);
        for (int c : cells) {
            grid.getAdapter().getView(c, null, grid).performClick();
        }
        click(p, R.id.commit);
        assertTrue(picker.getSimpleName() + " " + grid.getAdapter().getCount(), p.isFinishing());
        shadowOf(upload).receiveResult(start, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    @Test
    public void fileListTicksTheChosenFilesOnReusedCells() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
        docs.mkdirs();
        File chosen = new File(docs, "lease.pdf");
        File other = new File(docs, "deed.doc");
        Files.write(chosen.toPath(), "%PDF-1.4 lease".getBytes("UTF-8"));
        Files.write(other.toPath(), "deed".getBytes("UTF-8"));
        // The chosen file is passed in default_list, so its cell must come up ticked.
        LoaderFileActivity loader = Robolectric.buildActivity(LoaderFileActivity.class, new Intent()
                .putStringArrayListExtra("default_list", new ArrayList<>(Arrays.asList(chosen.getPath())))).setup().get();
        GridView grid = (GridView) loader.findViewById(R.id.loaderFile_gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
        ArrayList<Object> files = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            files.add(grid.getAdapter().getItem(i));
        }
        // Positions are looked up by path, since the test does not fix the grid's order.
        View cell = grid.getAdapter().getView(files.indexOf(chosen.getPath()), null, grid);
        assertTrue(((CheckBox) cell.findViewById(R.id.loaderfile_grid_item_checkBox1)).isChecked());
        // The ticked cell is passed in as the view to reuse for the other file, so an unticked box
        // proves the tick does not carry over.
        cell = grid.getAdapter().getView(files.indexOf(other.getPath()), cell, grid);
        assertFalse(((CheckBox) cell.findViewById(R.id.loaderfile_grid_item_checkBox1)).isChecked());
    }

    @Test
    public void deletingAPreviewedPictureRebuildsThePages() {
        // Opens on the first of three files; after deleting it, the rebuilt pages must show the
        // second and leave out the first.
        ArrayList<String> files = new ArrayList<>(Arrays.asList("/sdcard/a.pdf", "/sdcard/b.doc", "/sdcard/c.xls"));
        CheckLocalImagesActivity preview = Robolectric.buildActivity(CheckLocalImagesActivity.class,
                new Intent().putStringArrayListExtra("localImages", files).putExtra("position", 0)).setup().get();
        click(preview, R.id.checkLocalImages_del_button1);
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.add(text(pager.getChildAt(i), R.id.textView1));
        }
        assertFalse(shown.toString(), shown.contains("a.pdf"));
        assertTrue(shown.toString(), shown.contains("b.doc"));
    }

    @Test
    public void aNewApplicationIsUploadedAndListed() throws Exception {
        picture("vase-front.png", 0xff3366cc);
        picture("vase-back.png", 0xffcc6633);
        File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
        docs.mkdirs();
        Files.write(new File(docs, "valuation.pdf").toPath(), "%PDF-1.4 valuation".getBytes("UTF-8"));

        UploadInformationActivity upload = Robolectric.buildActivity(UploadInformationActivity.class).setup().get();
        // Submitting before anything is chosen is refused with an alert.
        click(upload, R.id.tijiaoxinxi_button1);
        assertEquals(upload.getString(R.string.weixuanzediyawupintupian), alertText());

        click(upload, R.id.xuanzewupintupian_button1);
        pick(upload, MultiImageSelectorActivity.class, 0, 1);
        // The picture picker opened again offers the chosen pictures; the materials' one offers none.
        ((GridView) upload.findViewById(R.id.xuanzewupintupian_gridView)).performItemClick(null, 2, 2);
        // default_list hands the two chosen pictures back to the reopened picker.
        assertEquals(2, shadowOf(upload).getNextStartedActivityForResult().intent.getStringArrayListExtra("default_list").size());
        click(upload, R.id.xuanzewupinziliao_button1);
        // Item 0 of the chooser dialog starts a picker without default_list, and item 1 then
        // serves for the file picker.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertFalse(shadowOf(upload).getNextStartedActivityForResult().intent.hasExtra("default_list"));
        click(upload, R.id.xuanzewupinziliao_button1);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(1);
        pick(upload, LoaderFileActivity.class, 0);
        assertEquals(3, ((GridView) upload.findViewById(R.id.xuanzewupintupian_gridView)).getAdapter().getCount());

        click(upload, R.id.tijiaoxinxi_button1);
        // With files chosen, the next refusal is for the empty personal fields.
        assertEquals(upload.getString(R.string.gerenxinxibunengweikong), alertText());
        type(upload, R.id.zhenshixingming_editText, "王小明");
        type(upload, R.id.shouji_editText, DEMO_MOBILE);
        type(upload, R.id.shenfenzheng_editText, "110101199001011234");
        type(upload, R.id.lianxidizhi_editText, "北京市朝阳区");
        // This radio button picks the zone that the new row later shows as 3.
        click(upload, R.id.jiedaizhuanqu_radioButton);
        click(upload, R.id.tijiaoxinxi_button1);
        assertEquals(upload.getString(R.string.shangchuanchenggong), alertText());
        waitFor(upload::isFinishing);

        // The new application is row 0, with its two pictures and the document named without its
        // extension.
        BorrowingPrefectureActivity b = applications(2);
        View mine = row(b, 0);
        assertEquals(b.getString(R.string.fabuquyu) + "3", text(mine, R.id.fabuquyu_textView));
        assertEquals(2, ((GridView) mine.findViewById(R.id.wupintupian_gridView)).getAdapter().getCount());
        assertEquals("valuation", text(cell(mine, R.id.zizhizhengming_gridView, 0), R.id.grid_item_textView1));
    }
}
