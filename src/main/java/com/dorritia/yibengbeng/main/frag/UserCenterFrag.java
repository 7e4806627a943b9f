/*
 * Shows the signed-in member's profile and totals, opens the account pages, and lets the user
 * replace the head image. Each onResume after the view is built posts a tag 1 request, and its
 * reply fills the name, level, amounts, collection count and head image. Tapping the head opens a
 * chooser that starts the gallery or the camera. The returned bitmap is halved and posted as a tag
 * 2 temporary upload, whose reply starts the tag 3 save. A successful save calls onResume, so the
 * profile and new head image are reloaded. The dialog choice, the scaled bitmap and the uploaded
 * file name are held in fields between these steps.
 */
package com.dorritia.yibengbeng.main.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseApplication;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.common.cusview.CircularImageView;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.main.user.AccountCapitalActivity;
import com.dorritia.yibengbeng.main.user.AccountSafeActivity;
import com.dorritia.yibengbeng.main.user.AddrsListActivity;
import com.dorritia.yibengbeng.main.user.CancelOrderActivity;
import com.dorritia.yibengbeng.main.user.DemandListActivity;
import com.dorritia.yibengbeng.main.user.MyCollectionActivity;
import com.dorritia.yibengbeng.main.user.MyOrderActivity;
import com.dorritia.yibengbeng.main.user.OpinionSuggestionListActivity;
import com.dorritia.yibengbeng.main.user.SetActivity;
import com.dorritia.yibengbeng.main.user.TransationTrackActivity;
import com.dorritia.yibengbeng.main.user.UserInfoActivity;
import com.dorritia.yibengbeng.util.Arith;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFrag extends Fragment implements View.OnClickListener {
	private View view;
	/**
	 * Set once the views are bound, so onResume sends no request before onCreateView has run.
	 */
	private boolean isInit;

	private CircularImageView ivHead;
	private ImageView ivUserInfo;
	private TextView tvUserName;
	private TextView tvUserLevel;
	private ImageView ivUserSet;

	private TextView tvCreditNumber;
	private TextView tvOrderNumber;
	private TextView tvCollectNumber;

	private TextView tvMyOrder;
	private TextView tvDemandList;
	private TextView tvCancelList;
	private TextView tvTransation;

	private TextView tvAccountInfo;
	private TextView tvAccountSafe;
	private TextView tvCreditLine;
	private TextView tvAddress;

	private TextView tvMyCollection;
	private TextView tvFeedback;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container (false), because the fragment manager adds
		// the returned view itself.
		view = inflater.inflate(R.layout.frag_user, container, false);
		initView();
		return view;
	}

	/**
	 * Every widget used by onClick and initListData must be bound here, or those calls would hit
	 * null fields.
	 */
	private void initView() {
		isInit = true;
		ivHead = (CircularImageView) view.findViewById(R.id.user_head);
		ivUserInfo = (ImageView) view.findViewById(R.id.user_center_info);
		tvUserName = (TextView) view.findViewById(R.id.user_center_username);
		tvUserLevel = (TextView) view.findViewById(R.id.user_center_level);
		ivUserSet = (ImageView) view.findViewById(R.id.user_center_set);

		tvCreditNumber = (TextView) view.findViewById(R.id.user_center_credit_line_num);
		tvOrderNumber = (TextView) view.findViewById(R.id.user_center_order_total_money);
		tvCollectNumber = (TextView) view.findViewById(R.id.user_center_collection);

		tvMyOrder = (TextView) view.findViewById(R.id.tv_user_centre_my_order);
		tvDemandList = (TextView) view.findViewById(R.id.tv_user_centre_demand_list);
		tvCancelList = (TextView) view.findViewById(R.id.tv_user_centre_cancel_order);
		tvTransation = (TextView) view.findViewById(R.id.tv_user_centre_transation_truck);

		tvAccountInfo = (TextView) view.findViewById(R.id.tv_user_centre_account_info);
		tvAccountSafe = (TextView) view.findViewById(R.id.tv_user_centre_account_safe);
		tvCreditLine = (TextView) view.findViewById(R.id.tv_user_centre_credit_line);
		tvAddress = (TextView) view.findViewById(R.id.tv_user_centre_address);

		tvMyCollection = (TextView) view.findViewById(R.id.tv_user_centre_my_collection);
		tvFeedback = (TextView) view.findViewById(R.id.tv_user_centre_feedback_suggest);

		ivHead.setOnClickListener(this);
		ivUserInfo.setOnClickListener(this);
		ivUserSet.setOnClickListener(this);
		tvMyOrder.setOnClickListener(this);
		tvDemandList.setOnClickListener(this);
		tvCancelList.setOnClickListener(this);
		tvTransation.setOnClickListener(this);
		tvAccountInfo.setOnClickListener(this);
		tvAccountSafe.setOnClickListener(this);
		tvCreditLine.setOnClickListener(this);
		tvAddress.setOnClickListener(this);
		tvMyCollection.setOnClickListener(this);
		tvFeedback.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// super.onResume is called only inside this branch, together with the reload, so a resume
		// before the view exists skips both.
		if (isInit) {
			super.onResume();
			// Runs on every return to this page, including the one after a head image save, so the
			// totals stay current.
			httpPost(1, getString(R.string.loading));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The head image alone opens the upload chooser; the info icon and the account info row
		// both open the same profile page.
		case R.id.user_head:
			showChoiceDialog();
			break;
		case R.id.user_center_info:
			Intent intentInfo = new Intent(getActivity(), UserInfoActivity.class);
			startActivity(intentInfo);
			break;
		case R.id.user_center_set:
			Intent intentSet = new Intent(getActivity(), SetActivity.class);
			startActivity(intentSet);
			break;
		case R.id.tv_user_centre_my_order:
			Intent intentOrder = new Intent(getActivity(), MyOrderActivity.class);
			startActivity(intentOrder);
			break;
		case R.id.tv_user_centre_demand_list:
			Intent intentDemand = new Intent(getActivity(), DemandListActivity.class);
			startActivity(intentDemand);
			break;
		case R.id.tv_user_centre_cancel_order:
			Intent intentCancel = new Intent(getActivity(), CancelOrderActivity.class);
			startActivity(intentCancel);
			break;
		case R.id.tv_user_centre_transation_truck:
			Intent intentTransation = new Intent(getActivity(), TransationTrackActivity.class);
			startActivity(intentTransation);
			break;
		case R.id.tv_user_centre_account_info:
			Intent intentInfo2 = new Intent(getActivity(), UserInfoActivity.class);
			startActivity(intentInfo2);
			break;
		case R.id.tv_user_centre_account_safe:
			Intent intentSafe = new Intent(getActivity(), AccountSafeActivity.class);
			startActivity(intentSafe);
			break;
		case R.id.tv_user_centre_credit_line:
			Intent intentCapital = new Intent(getActivity(), AccountCapitalActivity.class);
			startActivity(intentCapital);
			break;
		case R.id.tv_user_centre_address:
			Intent intentAddrs = new Intent(getActivity(), AddrsListActivity.class);
			startActivity(intentAddrs);
			break;
		case R.id.tv_user_centre_my_collection:
			Intent intentCollection = new Intent(getActivity(), MyCollectionActivity.class);
			startActivity(intentCollection);
			break;
		case R.id.tv_user_centre_feedback_suggest:
			Intent intentfeedback = new Intent(getActivity(), OpinionSuggestionListActivity.class);
			startActivity(intentfeedback);
			break;

		default:
			break;
		}
	}

	// tag 1: load user info, tag 2: upload temporary head image, tag 3: save head image
	private void httpPost(int tag, String msg) {
		// Stays empty for any other tag, and the post is still sent with that empty path.
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		if (tag == 1) {
			try {
				relativeUrl = "member/1234/ListMember";
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("bid", BaseMainApp.getInstance().bid);
				// Each branch wraps its fields in one JSON object under the single form key
				// "param".
				params.put("param", object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (tag == 2) {
			try {
				relativeUrl = "order/1234/uploadImgTemp";
				// Both image requests read currentBitmap, so onActivityResult must set it before
				// tag 2 is sent.
				object.put("imgData", BasicTool.bitmaptoString(currentBitmap));
				params.put("param", object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (tag == 3) {
			try {
				relativeUrl = "order/1234/uploadImg";
				object.put("imgData", BasicTool.bitmaptoString(currentBitmap));
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("type", "personimg");
				// The name returned by the tag 2 reply gets the current millisecond time appended,
				// so repeated saves give different file names.
				object.put("fileName", currentBitmapName + System.currentTimeMillis());
				params.put("param", object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ConnectUtil.postRequest(getActivity(), relativeUrl, params, new AsyncRequest(getActivity(), tag, msg));
	}

	/**
	 * Keeps the tag and loading text of one request, so replies to different requests are handled
	 * apart.
	 */
	private class AsyncRequest extends AsyncCallBack {
		private String msg;
		private int tag;

		public AsyncRequest(Context context, int tag, String msg) {
			super(context);
			this.msg = msg;
			this.tag = tag;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			// The base class handles the reply first; a missing "data" object then throws and is
			// caught below.
			super.resultCallBack(result);
			try {
				JSONObject data = result.getJSONObject("data");
				if (tag == 1) {
					initListData(data);
				} else if (tag == 2) {
					int state = data.getInt("state");
					if (state == 0) {
						// The temporary upload's own name and path sit one level deeper, in a
						// nested "data" object inside "data".
						currentBitmapName = data.getJSONObject("data").getString("fileName");
						currentBitmapUrl = data.getJSONObject("data").getString("fullPath");
						// The save starts only after the temporary upload succeeds (state 0); any
						// other state ends the flow with no message.
						httpPost(3, getString(R.string.submit_tip));
					}
				} else if (tag == 3) {
					int state = data.getInt("state");
					if (state == 0) {
						// Calling onResume again sends a new tag 1 request, which shows the saved
						// head image.
						onResume();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getLoadingMsg() {
			// Gives the base class the text passed to httpPost, for example the loading string for
			// tag 1.
			return msg;
		}
	}

	private void initListData(JSONObject data) throws JSONException {
		if (data != null) {
			tvUserName.setText(data.optString("nickname"));
			tvUserLevel.setText(data.optString("memLevel"));
			// "kycredit" is required here (getString throws if it is absent), and its thousands
			// commas are removed before rounding, so "1,234.5" becomes "1234.5", then two
			// decimals.
			tvCreditNumber.setText(BaseMainApp.getInstance().currencyPre + " "
					+ Arith.get2Decimal(data.getString("kycredit").replace(",", "")));
			// "credit" uses optString, so a missing value is passed on as an empty string instead
			// of throwing.
			tvOrderNumber.setText(BaseMainApp.getInstance().currencyPre + " " + Arith.get2Decimal(data.optString("credit")));
			tvCollectNumber.setText(data.optString("mFavorite"));
			// get throws if "full_path" is absent, and the exception reaches resultCallBack's
			// catch, after the text fields are already set.
			String imagUrl = data.get("full_path").toString();
			BaseApplication.imageLoader.displayImage(imagUrl, ivHead, BaseApplication.headOptions);
		}
	}

	/**
	 * No item is checked when the dialog opens (-1); a tap only stores the index, and the confirm
	 * button acts on it.
	 */
	private void showChoiceDialog() {
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.user_head_img))
				.setSingleChoiceItems(new String[] { getString(R.string.user_loacal_upload), getString(R.string.user_take_photo) }, -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						whichChoose = which;
					}
				}).setPositiveButton(getString(R.string.submit_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Gallery and camera use request codes 2 and 1, which onActivityResult
						// uses to tell the cases apart.
						if (whichChoose == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, 2);
							// Reset after a launch, so a later confirm with nothing selected opens
							// nothing. Before the first launch the field holds Java's default 0,
							// so that same confirm opens the gallery.
							whichChoose = -1;
						} else if (whichChoose == 1) {
							Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent1, 1);
							whichChoose = -1;
						}
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or a result with no Intent, leaves the head image unchanged.
		if (resultCode == Activity.RESULT_OK && null != data) {
			Bitmap bm = null;
			if (requestCode == 1) {
				// The camera intent has no output target, so the photo arrives as a bitmap in the
				// result extras under "data".
				bm = (Bitmap) data.getExtras().get("data");
			} else {
				try {
					// A gallery pick returns a content Uri, which is decoded through the content
					// resolver.
					bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bm != null) {
				// Each side is divided by SCALE with integer division, so a 640×480 image becomes
				// 320×240 and a 5-pixel side becomes 2.
				currentBitmap = BasicTool.zoomBitmap(bm, bm.getWidth() / SCALE, bm.getHeight() / SCALE);
				// The source bitmap is recycled right away; only the scaled copy in currentBitmap
				// is kept for the two uploads.
				bm.recycle();
				httpPost(2, getString(R.string.submit_tip));
			}
		}
	}

	/**
	 * Holds the dialog's last tapped index between the item tap and the confirm button.
	 */
	private int whichChoose;
	/**
	 * Integer divisor applied to both sides of a picked or captured image before upload.
	 */
	private int SCALE = 2;
	private Bitmap currentBitmap;
	/**
	 * Set from the tag 2 reply and used as the base name of the tag 3 save.
	 */
	private String currentBitmapName;
	private String currentBitmapUrl;
	private ImageView currentImageView;

}
