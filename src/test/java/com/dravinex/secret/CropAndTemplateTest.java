/*
 * Checks image cropping and the template pages, with native graphics so that bitmaps are really
 * decoded, drawn and saved. The crop tests write a file to the cache directory and start
 * CropImageActivity with its path in the imagePath extra. They wait for loading to finish, drag
 * the picture, call clickOnChoose, and then read the result code and the saved file. The class
 * does not extend AppTestBase and starts no stub server; it borrows only the static waitFor to
 * pump the main looper. The template test instantiates each page of TemplatePagerAdapter and
 * compares every cell with the defaultBg colour array.
 */
package com.dravinex.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dravinex.secret.activity.CropImageActivity;
import com.dravinex.secret.activity.TemplatePagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Native graphics, so that pictures are decoded and cropped for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropAndTemplateTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a single-pointer event at height 100 with the given x and dispatches it to the view.
	 * The event is then recycled, since obtain() hands out pooled instances.
	 */
	private static void touch(View view, int action, float x) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, 100, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void cropSavesTheSquareUnderWhichThePictureWasMoved() throws Exception {
		// 300 by 200: red bands 50 wide at both sides, blue between
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		new Canvas(picture).drawRect(50, 0, 250, 200, paint(Color.BLUE));
		File file = new File(context.getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
				new Intent().putExtra("imagePath", file.getPath())).setup().get();
		// A dialog is shown while the picture loads, and touching before it closes would act on an
		// unloaded image.
		AppTestBase.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		View image = crop.findViewById(R.id.crop_image);
		// the square covers the blue middle; dragging the picture right by far more than its
		// red band brings the band under the square's left edge
		touch(image, MotionEvent.ACTION_DOWN, 100);
		touch(image, MotionEvent.ACTION_MOVE, 400);
		touch(image, MotionEvent.ACTION_UP, 400);
		// clickOnChoose is called directly, with no view, as the handler of the choose control.
		crop.clickOnChoose(null);
		AppTestBase.waitFor(crop::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("imagePath"));
		// The saved crop is a 200 by 200 square. Red at x 20 shows the band moved under its left
		// edge, and blue at x 150 shows the middle is still there.
		assertEquals(200, saved.getWidth());
		assertEquals(200, saved.getHeight());
		assertTrue(Color.red(saved.getPixel(20, 100)) > 240);
		assertTrue(Color.blue(saved.getPixel(150, 100)) > 240);
	}

	private static Paint paint(int colour) {
		Paint paint = new Paint();
		paint.setColor(colour);
		return paint;
	}

	@Test
	public void anImageThatCannotBeReadIsToldAndChooseSaysSavingFailed() throws Exception {
		File text = new File(context.getCacheDir(), "notes.txt");
		// A text file gives the crop screen a path that exists but cannot be decoded as an image.
		Files.write(text.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
				new Intent().putExtra("imagePath", text.getPath())).setup().get();
		AppTestBase.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("图片加载失败！", ShadowToast.getTextOfLatestToast());

		crop.clickOnChoose(null);
		// With nothing loaded, choosing only toasts; the activity stays open and its result stays
		// RESULT_CANCELED.
		AppTestBase.waitFor(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
	}

	@Test
	public void templatePagesHoldFifteenThenTenCellsTaggedByIndex() {
		ViewPager pager = new ViewPager(context);
		TemplatePagerAdapter adapter = new TemplatePagerAdapter(context, 720);
		pager.setAdapter(adapter);
		String[] colours = context.getResources().getStringArray(R.array.defaultBg);

		// Two pages, the first with 15 cells and the second with 10, which together cover all 25
		// entries of defaultBg.
		assertEquals(2, adapter.getCount());
		int index = 0;
		for (int page = 0; page < 2; page++) {
			ListAdapter cells = ((GridView) adapter.instantiateItem(pager, page)).getAdapter();
			assertEquals(page == 0 ? 15 : 10, cells.getCount());
			for (int i = 0; i < cells.getCount(); i++, index++) {
				View cell = cells.getView(i, null, pager);
				// Tags run on across pages, so the first cell of page 1 carries 15, not 0.
				assertEquals(index, cell.getTag());
				// Each cell's background is the defaultBg colour at that running index.
				assertEquals(Color.parseColor(colours[index]), ((ColorDrawable) cell.getBackground()).getColor());
			}
		}
		assertEquals(25, colours.length);
	}
}
