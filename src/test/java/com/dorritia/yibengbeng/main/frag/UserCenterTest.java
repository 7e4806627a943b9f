/*
 * Checks the user tab of the main activity: the figures it shows, the screen each row starts, and
 * the head image flow. In that flow a chooser dialog picks album or camera, a result is fed back
 * through Robolectric's shadow activity, and the new image path is waited for in the Store member
 * record. chooseHeadSource and waitForNewHead run in that order for each source, since the second
 * detects success only as a change from the path it is given.
 */
package com.dorritia.yibengbeng.main.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.MainActivity;
import com.dorritia.yibengbeng.main.user.AccountCapitalActivity;
import com.dorritia.yibengbeng.main.user.AccountSafeActivity;
import com.dorritia.yibengbeng.main.user.AddrsListActivity;
import com.dorritia.yibengbeng.main.user.MyCollectionActivity;
import com.dorritia.yibengbeng.main.user.OpinionSuggestionListActivity;
import com.dorritia.yibengbeng.main.user.UserInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends AppTestCase {

	private MainActivity userTab() {
		MainActivity main = login();
		tap(main, R.id.rb_main_user);
		settle();
		return main;
	}

	@Test
	public void showsTheFiguresAndEachRowOpensItsScreen() {
		MainActivity main = userTab();
		assertEquals("采购小王", text(main, R.id.user_center_username));
		assertEquals("金牌会员", text(main, R.id.user_center_level));
		assertEquals("¥ 38000.00", text(main, R.id.user_center_credit_line_num));
		assertEquals("¥ 12000.00", text(main, R.id.user_center_order_total_money));
		assertEquals("2", text(main, R.id.user_center_collection));

		// rows and screens are parallel arrays; entry i of one must match entry i of the other.
		int[] rows = {R.id.tv_user_centre_account_info, R.id.tv_user_centre_account_safe, R.id.tv_user_centre_credit_line,
				R.id.tv_user_centre_address, R.id.tv_user_centre_my_collection, R.id.tv_user_centre_feedback_suggest};
		Class<?>[] screens = {UserInfoActivity.class, AccountSafeActivity.class, AccountCapitalActivity.class,
				AddrsListActivity.class, MyCollectionActivity.class, OpinionSuggestionListActivity.class};
		for (int i = 0; i < rows.length; i++) {
			tap(main, rows[i]);
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}
	}

	@Test
	public void albumAndCameraHeadImagesAreUploadedAndSaved() throws Exception {
		MainActivity main = userTab();
		// The current head path is kept so the upload can be detected as a change to it.
		String before = Store.member(Store.MID).get("full_path").getAsString();

		IntentForResult album = chooseHeadSource(main, 0);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The content resolver holds an 80 by 60 PNG for this URI before the result arrives, so
		// the screen can read the picked image from it.
		shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(80, 60)));
		shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(uri));
		String saved = waitForNewHead(before);
		// The file name after the last slash of the saved path keys the uploaded bytes in Store;
		// ImageIO.read returns null for bytes it cannot decode, so assertNotNull proves an image
		// was stored.
		assertNotNull(ImageIO.read(new ByteArrayInputStream(Store.upload(saved.substring(saved.lastIndexOf('/') + 1)))));

		IntentForResult camera = chooseHeadSource(main, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result carries a 40 by 40 bitmap in its data extra.
		Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, shot);
		assertNotEquals(saved, waitForNewHead(saved));
	}

	private static IntentForResult chooseHeadSource(MainActivity main, int item) {
		// Drains every earlier started-for-result intent, so the one read after the tap belongs to
		// this choice.
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
		}
		tap(main, R.id.user_head);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 starts ACTION_PICK and item 1 ACTION_IMAGE_CAPTURE, as the test asserts; the
		// choice takes effect on the positive button.
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull(started);
		return started;
	}

	private static String waitForNewHead(String before) {
		// Polls until full_path differs from before, then settles so follow-up work has ended
		// before the new path is returned.
		waitUntil(() -> !before.equals(Store.member(Store.MID).get("full_path").getAsString()));
		settle();
		return Store.member(Store.MID).get("full_path").getAsString();
	}

	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 does not change the bytes.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
