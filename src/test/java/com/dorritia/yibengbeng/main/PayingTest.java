/*
 * Tests paying for a newly submitted order. checkout() runs the cart through CheckOrderTest to
 * PayingActivity and keeps the order id in oid, so each test can read the order back from Store.
 * The credit-line tests open PayingBalanceActivity, request a code, type a code and confirm. They
 * then compare the order's payStatus and the member's credit in Store. The upload test fills two
 * image slots, one from the camera and one from the album, submits them, and checks that the
 * order's ecicate field names a file Store received.
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.user.MyOrderActivity;
import com.dorritia.yibengbeng.main.user.OrderDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayingTest extends AppTestCase {

	/**
	 * Id of the order created by checkout(); each test calls checkout() before reading Store with
	 * it.
	 */
	private String oid;

	/** Cart (all rows) → check order → confirm: the paying screen of the new order. */
	private PayingActivity checkout() throws Exception {
		Intent paying = CheckOrderTest.submit(CheckOrderTest.checkOrder());
		// The paying intent carries the order as a JSON string under "data"; its "oid" field
		// identifies the order in Store.
		oid = new JSONObject(paying.getStringExtra("data")).getString("oid");
		return open(PayingActivity.class, paying);
	}

	private PayingBalanceActivity creditLine(PayingActivity paying) {
		tap(paying, R.id.tv_paying_credit_line);
		// The balance screen is started for result. peekNext leaves the request queued, so
		// CheckOrderTest.answer can still deliver the result to the paying screen later.
		PayingBalanceActivity balance = open(PayingBalanceActivity.class,
				shadowOf(paying).peekNextStartedActivityForResult().intent);
		// The masked mobile number appears once the balance data has loaded, so the amounts below
		// can be read.
		waitUntil(() -> text(balance, R.id.tv_paying_balance_mobile).length() > 0);
		return balance;
	}

	private static void payWith(PayingBalanceActivity balance, String code) {
		type(balance, R.id.edt_paying_verifi_new_code, code);
		tap(balance, R.id.tv_paying_verifi_new_confirm);
		settle();
	}

	@Test
	public void creditLinePaysWithTheRightCode() throws Exception {
		PayingActivity paying = checkout();
		PayingBalanceActivity balance = creditLine(paying);
		assertEquals("¥38000.00", text(balance, R.id.tv_paying_balance_current));
		assertEquals("138****8000", text(balance, R.id.tv_paying_balance_mobile));
		assertEquals("¥357.50", text(balance, R.id.tv_paying_balance_order_total));
		tap(balance, R.id.tv_paying_verifi_get_code);
		waitUntil(() -> "验证码已发送".equals(toast()));
		// The valid code is the one Store keeps for the member's mobile. It is sent only after the
		// get-code tap above.
		payWith(balance, Store.code(Store.MOBILE, "3"));
		waitUntil(balance::isFinishing);
		// Passes the finished balance screen's result back to the paying screen, which then shows
		// the success panel.
		CheckOrderTest.answer(paying, balance);
		assertTrue(paying.findViewById(R.id.lin_paying_success).isShown());
		assertEquals("1", Store.order(oid).get("payStatus").getAsString());
		// Credit goes from 12000.00 to 12357.50, that is 12000.00 plus the ¥357.50 order total.
		assertEquals("12357.50", Store.member(Store.MID).get("credit").getAsString());

		tap(paying, R.id.tv_paying_contiune_buy);
		// Continue buying starts MainActivity and finishes the paying screen.
		assertEquals(MainActivity.class.getName(), nextStarted(paying).getComponent().getClassName());
		assertTrue(paying.isFinishing());
		tap(paying, R.id.tv_paying_show_order);
		MyOrderActivity orders = open(MyOrderActivity.class, nextStarted(paying));
		ListView list = orders.findViewById(R.id.pullOrderStatusListView);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View first = list.getAdapter().getView(0, null, list);
		// The list row may put text before the order code, so only the ending is compared with
		// Store's orderCode.
		assertTrue(((TextView) first.findViewById(R.id.item_order_code)).getText().toString()
				.endsWith(Store.order(oid).get("orderCode").getAsString()));
		assertEquals("待发货", ((TextView) first.findViewById(R.id.item_order_status)).getText().toString());
	}

	@Test
	public void creditLineRefusesMissingOrWrongCodes() throws Exception {
		PayingBalanceActivity balance = creditLine(checkout());
		// The order of these checks matters. An empty code is refused first. Then a code typed
		// before any code was requested gets its own toast.
		payWith(balance, "");
		assertEquals("请输入验证码", toast());
		payWith(balance, "123456");
		assertEquals("请先获取验证码", toast());
		tap(balance, R.id.tv_paying_verifi_get_code);
		waitUntil(() -> "验证码已发送".equals(toast()));
		// Picks a six-digit code that cannot match the valid one: if the valid code is 000000,
		// 111111 is used instead.
		String wrong = Store.code(Store.MOBILE, "3").equals("000000") ? "111111" : "000000";
		payWith(balance, wrong);
		waitUntil(() -> "验证码错误".equals(toast()));
		assertFalse(balance.isFinishing());
		// A wrong code charges nothing: payStatus stays 0 and credit stays at 12000.00.
		assertEquals("0", Store.order(oid).get("payStatus").getAsString());
		assertEquals("12000.00", Store.member(Store.MID).get("credit").getAsString());
	}

	/** Taps an image slot, picks the source in the dialog, answers the picker; waits for the slot to show it. */
	private static void pick(UploadDocumentActivity upload, int slot, int source, String action, Intent result) {
		// source is the item index in the chooser dialog. The test uses 1 for the camera
		// (ACTION_IMAGE_CAPTURE) and 0 for the album (ACTION_PICK).
		tap(upload, slot);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(source);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent request = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(action, request.getAction());
		ImageView iv = upload.findViewById(slot);
		// The old drawable is kept so the wait below can tell when a new bitmap has replaced it.
		Drawable before = iv.getDrawable();
		// Delivers the picker's answer as if it returned RESULT_OK for the request just made.
		shadowOf(upload).receiveResult(request, Activity.RESULT_OK, result);
		waitUntil(() -> iv.getDrawable() != before && iv.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void uploadDocumentAttachesTheChosenImage() throws Exception {
		PayingActivity paying = checkout();
		tap(paying, R.id.tv_paying_upload_document);
		UploadDocumentActivity upload = open(UploadDocumentActivity.class, nextStarted(paying));

		// Submitting with no image is refused, and the order's ecicate stays empty.
		tap(upload, R.id.tv_upload_document_submit);
		assertEquals("请先上传凭证图片", toast());
		settle();
		assertEquals("", Store.order(oid).get("ecicate").getAsString());

		// camera: the thumbnail in "data"; album: a picture read through the content resolver
		pick(upload, R.id.iv_upload_document_2, 1, MediaStore.ACTION_IMAGE_CAPTURE,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		// Encodes a 64×48 PNG and registers its bytes for the content URI, so the album pick can
		// be read through the content resolver.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(upload.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		pick(upload, R.id.iv_upload_document_1, 0, Intent.ACTION_PICK, new Intent().setData(uri));

		tap(upload, R.id.tv_upload_document_submit);
		waitUntil(upload::isFinishing);
		assertEquals("凭证上传成功", toast());
		String url = Store.order(oid).get("ecicate").getAsString();
		// The last path segment of the stored URL must name a file that Store's upload lookup
		// finds.
		assertNotNull(Store.upload(url.substring(url.lastIndexOf('/') + 1)));

		// The order detail, opened by oid with payTag "0", must show the document section once the
		// upload is saved.
		Intent detail = new Intent().putExtra("oid", oid).putExtra("payTag", "0");
		OrderDetailActivity shown = open(OrderDetailActivity.class, detail);
		waitUntil(() -> shown.findViewById(R.id.layou_document_show).isShown());
	}
}
