/*
 * Shows one product's details. On view creation it posts a load request for the current pid, and
 * the asynchronous callback fills the name, price, delivery time, sales volume, supplier block,
 * image carousel and the attribute-selection dialog from the returned data. The public cart and
 * collection methods share httpPost with the load; an integer tag picks the endpoint and payload
 * there, and picks the matching branch in AsyncRequst.resultCallBack. Choosing an attribute value
 * builds a sorted key from the selected value ids and looks it up in the data string map. It then
 * switches pid to the matching sub-product and reloads, so the whole view is refilled. Fields such
 * as product, property, selectMap and favorite_id are set by each load and read later by the click
 * handlers and dialogs.
 */
package com.dorritia.yibengbeng.main.frag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommAdapter;
import com.dorritia.yibengbeng.adapter.ViewPageAdapter;
import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;
import com.dorritia.yibengbeng.base.BaseApplication;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.common.ComParamsSet;
import com.dorritia.yibengbeng.common.ViewPageDataHandler;
import com.dorritia.yibengbeng.common.cusview.MyGridView;
import com.dorritia.yibengbeng.common.listener.ViewPageDotsListener;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.main.ProductDetailActivity;
import com.dorritia.yibengbeng.main.ShopCartActivity;
import com.dorritia.yibengbeng.main.StandardDemandActivity;
import com.dorritia.yibengbeng.main.SupplierDetailActivity;
import com.dorritia.yibengbeng.util.Arith;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.DetectTool;
import com.dorritia.yibengbeng.util.T;
import com.dorritia.yibengbeng.util.WebViewInitTool;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailFrag extends Fragment implements OnClickListener{
	private View view;
	private ViewPager viewPager;
	private TextView tvName,tvPriceUnit,tvMemLevel,tvSaleVolume,tvWarn,tvParametor,tvColorSelect;
	private TextView tvCompany,tvIntroduce,tvSupplier;
	private Dialog colorDialog;
	/**
	 * Quantity shown in the selection dialog. It starts at 1 and the minus button keeps it at 1 or
	 * more; it survives reloads because initColorSelect reads it when rebuilding the dialog.
	 */
	private int number=1;
	private LayoutInflater inflater;
	private String parameter;
	private AlertDialog parameterDialog;
	private ProductDetailActivity activity;
	private String pid;
	private LinearLayout tvReleaseDemand;
	/**
	 * JSON text from data_str whose keys are semicolon-joined, ascending value ids and whose
	 * values are sub-product objects; compareSttr parses it on every selection.
	 */
	private String attrStr;
	/**
	 * Attribute name to chosen value id. It is seeded from selectAttrMap on each load and
	 * overwritten when a value is tapped.
	 */
	private LinkedHashMap<String, Integer> selectMap;
	/**
	 * Attribute name to currently selected value id as sent by the server; it is read both as a
	 * string for highlighting and as an int for selectMap.
	 */
	private JSONObject selectAttrMap;
	/**
	 * Attribute names, each followed by a space, shown after the select prompt on the page and in
	 * the dialog.
	 */
	private StringBuffer attrList;
	private JSONArray property;
	private JSONObject product;
	/**
	 * Id sent when cancelling a collection; set by every product load and by a successful add.
	 */
	private String favorite_id;
	private String supplierName;
	/**
	 * Drives the carousel dots and auto-scroll; it is kept so the previous timer can be stopped
	 * before a new one starts.
	 */
	private ViewPageDotsListener pageDotsListener=null;
	private List<View> imageViews=null;
	private List<ImageView> dots=null;
	private String supplierId;
	private JSONObject businessMap;
	
	/**
	 * Used by the system when it rebuilds the fragment; the activity and pid then come from
	 * getActivity() and the arguments.
	 */
	public ProductDetailFrag() {
	}

	/**
	 * The fragment keeps the activity and pid passed here; the pid is kept in the arguments too.
	 */
	public ProductDetailFrag(ProductDetailActivity activity, String pid) {
		this.activity=activity;
		this.pid=pid;
		Bundle args=new Bundle();
		args.putString("pid", pid);
		setArguments(args);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view=inflater.inflate(R.layout.frag_product_detail, container, false);
		initView();
		return view;
	}

	private void initView() {
		// The activity and pid are read again from the host and the arguments so that a fragment
		// rebuilt through the empty constructor has them too; the arguments must hold pid.
		activity=(ProductDetailActivity) getActivity();
		pid=getArguments().getString("pid");
		inflater=LayoutInflater.from(getActivity());
		// One dialog per view; each product load replaces its content through initColorSelect.
		colorDialog=new Dialog(getActivity(),R.style.showDialogTheme);
		viewPager=(ViewPager) view.findViewById(R.id.viewpager_product_detail);
		RelativeLayout rlHeight=(RelativeLayout) view.findViewById(R.id.rl_product_detail);
		ComParamsSet.setPDProductHeight(getActivity(), rlHeight);
		tvName=(TextView) view.findViewById(R.id.tv_product_detail_name);
		tvPriceUnit=(TextView) view.findViewById(R.id.tv_product_detail_price_unit);
		tvMemLevel=(TextView) view.findViewById(R.id.tv_product_detail_memlevel);
		tvSaleVolume=(TextView) view.findViewById(R.id.tv_product_detail_sale_volume);
		tvWarn=(TextView) view.findViewById(R.id.tv_product_detail_warn);
		tvParametor=(TextView) view.findViewById(R.id.tv_product_detail_parameter);
		tvColorSelect=(TextView) view.findViewById(R.id.tv_product_detail_color_select);
		tvCompany=(TextView) view.findViewById(R.id.tv_product_detail_company);
		tvIntroduce=(TextView) view.findViewById(R.id.tv_product_detail_company_introduce);
		tvReleaseDemand=(LinearLayout) view.findViewById(R.id.tv_product_Detail_release_demand);
		tvSupplier=(TextView) view.findViewById(R.id.tv_product_Detail_supplier);
		
		tvParametor.setOnClickListener(this);
		tvColorSelect.setOnClickListener(this);
		tvCompany.setOnClickListener(this);
		tvReleaseDemand.setOnClickListener(this);
		tvSupplier.setOnClickListener(this);
		
		// The user's own member level is shown when known, but the yonglian check below runs
		// afterwards, so "0" always overrides it with the fixed label.
		if(BaseMainApp.getInstance().user!=null&&BaseMainApp.getInstance().user.getMemLevel()!=null){
			tvMemLevel.setText(BaseMainApp.getInstance().user.getMemLevel());
		}
		if(BaseMainApp.getInstance().yonglian.equals("0")){
			tvMemLevel.setText("白金会员");
		}
		// Tag 1 is the product load; every text field except the member level stays empty until
		// its callback arrives.
		httpPost(1, getString(R.string.loading), 0);
	}

	/**
	 * Tag 1 loads the product by pid with bid and currency, tags 2 and 3 send the same cart
	 * update, 4 adds a collection, and 5 deletes it. For any other tag the URL stays empty and an
	 * empty object is posted.
	 */
	private void httpPost(int tag,String msg,int number) {
		String relativeUrl="";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			if(tag==1){
				relativeUrl="product/1234/getByProductId";
				object.put("pid", pid);
				object.put("bid", BaseMainApp.getInstance().bid);
				object.put("currency", BaseMainApp.getInstance().currency);
			}else if(tag==2||tag==3){
				relativeUrl="member/1234/updateCartProduct";
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("productId", pid);
				// This is the method parameter, which shadows the quantity field; the cart methods
				// pass the field's value in.
				object.put("itemCount", number);
			}else if(tag==4){
				relativeUrl="member/1234/addcollect";
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("type",1);
				object.put("id", pid);
				object.put("bid", BaseMainApp.getInstance().bid);
			}else if(tag==5){
				relativeUrl="member/1234/delcollect";
				object.put("mid", BaseMainApp.getInstance().mid);
				object.put("type",1);
				object.put("id", pid);
				// Uses the favorite_id from the last product load or the last successful tag 4 response.
				// Cancelling before either has arrived sends whatever value is held at that point.
				object.put("favoriteId", favorite_id);
			}
		} catch (JSONException e) {
			// If a put throws, the request is still sent with whatever fields were added before
			// it.
			e.printStackTrace();
		}
		// The whole payload travels as a single request parameter named param.
		params.put("param", object);
		// AsyncRequst carries the tag so the response reaches the branch matching this request,
		// and msg as the text shown while it is pending.
		ConnectUtil.postRequest(activity, relativeUrl, params, new AsyncRequst(activity,tag,msg));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_product_detail_parameter:
			// The dialog renders the specifications HTML kept by the last product load.
			initProductParametor("http://www.hao123.com");
			break;
		case R.id.tv_product_detail_color_select:
			showDialog();
			break;
		// The close icon inside the selection dialog reaches this handler because initColorSelect
		// registers the fragment as its click listener.
		case R.id.dialog_color_select_close:
			colorDialog.dismiss();
			break;
		case R.id.tv_product_detail_company:
			// supplierId and supplierName are null until the first load has filled them from
			// businessMap.
			Intent intent=new Intent(getActivity(),SupplierDetailActivity.class);
			intent.putExtra("bid", supplierId);
			intent.putExtra("companyName", supplierName);
			startActivity(intent);
			break;
		case R.id.tv_product_Detail_release_demand:
			// product is null until the first load has finished; there is nothing to release
			// a demand for before then.
			if(product==null){
				break;
			}
			Intent intent2=new Intent(getActivity(),StandardDemandActivity.class);
			intent2.putExtra("supplierName", supplierName);
			intent2.putExtra("product", product.toString());
			intent2.putExtra("pid", pid);
			startActivity(intent2);
			break;
		case R.id.tv_product_Detail_supplier:
			// Same target and extras as the company label above.
			Intent intent3=new Intent(getActivity(),SupplierDetailActivity.class);
			intent3.putExtra("bid", supplierId);
			intent3.putExtra("companyName", supplierName);
			startActivity(intent3);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Sends quantity as itemCount; on state 0 the callback only shows a success toast.
	 */
	public void addShopCart(int number){
		httpPost(2, getString(R.string.submit_tip), number);
	}
	
	/**
	 * Same request as addShopCart, but on state 0 the callback opens the cart screen instead of
	 * showing a toast.
	 */
	public void toShopCart(int number){
		httpPost(3, getString(R.string.submit_tip), number);
	}
	
	/**
	 * On success the callback stores the returned favorite_id, so a later cancel sends the new id.
	 */
	public void addCollection(){
		httpPost(4, getString(R.string.submit_tip), 0);
	}
	
	/**
	 * On failure the callback shows a generic failure text rather than the server message.
	 */
	public void cancelCollection(){
		httpPost(5, getString(R.string.cancel_tip), 0);
	}

	/**
	 * Called from the tag 1 callback. Fresh selectMap and attrList are made on each load so that
	 * entries from a previous sub-product don't pile up. initColorSelect runs last because it
	 * needs product, property, selectAttrMap and attrList already set. Any missing key throws
	 * before the rest is filled, leaving the view partly updated.
	 */
	public void initProductDetail(JSONObject data) throws JSONException {
		selectMap = new LinkedHashMap<String, Integer>();
		attrList = new StringBuffer();
		product = data.getJSONObject("product");
		initProduct(product);
		businessMap = data.getJSONObject("businessMap");
		initBussinessMap(businessMap);
		selectAttrMap = data.getJSONObject("selectAttrMap");
		attrStr = data.getString("data_str");
		property = data.getJSONArray("property");
		
		// favorite_flag 1 means not collected; any other value counts as collected, and the
		// activity's toggle is set to match.
		int favorite=data.getInt("favorite_flag");
		if(favorite==1){
			activity.isCollection=false;//未收藏
			activity.tvCollection.setChecked(false);
		}else{
			activity.isCollection=true;//已收藏
			activity.tvCollection.setChecked(true);
		}
		favorite_id = data.getString("favorite_id");
		if(property!=null){
			for (int i = 0; i < property.length(); i++) {
				JSONObject object = property.getJSONObject(i);
				// For example, names Color and Size give "Color Size " with a trailing space.
				attrList.append(object.getString("attrName")+" ");
			}
		}
		
		initColorSelect();
		tvColorSelect.setText(getString(R.string.product_detail_select)+" "+attrList.toString());
	}

	private void initBussinessMap(JSONObject businessMap) throws JSONException {
		// busiCompName fills both the label and supplierName, which the supplier screens receive
		// as companyName.
		tvCompany.setText(businessMap.getString("busiCompName"));
		tvIntroduce.setText(getString(R.string.product_detail_introduce)+businessMap.getString("busiCompProduct"));
		supplierId = businessMap.getString("id");
		supplierName = businessMap.getString("busiCompName");
	}

	private void initProduct(JSONObject product) throws JSONException {
		tvName.setText(product.getString("productName"));
		if(BaseMainApp.getInstance().yonglian.equals("0")){
			// Commas are stripped before formatting, so "1,299.00" becomes "1299.00". yonglian "0"
			// shows ylPrice and every other value shows scPrice, while the dialog always shows
			// scPrice.
			tvPriceUnit.setText(Html.fromHtml(BasicTool.setPriceAndUnit(product.getString("ylPrice").replace(",", ""), product.getString("unitValue"))));
		}else{
			tvPriceUnit.setText(Html.fromHtml(BasicTool.setPriceAndUnit(product.getString("scPrice").replace(",", ""), product.getString("unitValue"))));
		}
		tvWarn.setText(String.format(getString(R.string.product_detail_delivery), product.getString("deleiveryTime")));
		tvSaleVolume.setText(String.format(getString(R.string.product_detail_volume), product.getString("buys")));
		parameter = product.getString("specifications");
		// The detail description is handed to the activity rather than shown in this fragment.
		activity.productDetail=product.getString("detailDesc");
		advDataHandler(product);
	}
	
	
	/**
	 * An empty imgList leaves the pager, its adapter and any running listener as they were; a
	 * missing imgList is only printed.
	 */
	private void advDataHandler(JSONObject retObj) {
		try {
			JSONArray advArray=retObj.getJSONArray("imgList");
			int len=advArray.length();
			if(len>=1){
				LinearLayout pointLinear=(LinearLayout) view.findViewById(R.id.linDots);
				ViewPageDataHandler vpDataHandler=new ViewPageDataHandler(getActivity(), pointLinear);
				imageViews=getImgList(advArray, len);
				dots=vpDataHandler.getDots(len);
				viewPager.setAdapter(new ViewPageAdapter(imageViews));
				
				if (null != pageDotsListener) {
					// Without this, a reload would leave the old timer running beside the new one.
					pageDotsListener.timeStop();
				}
				pageDotsListener = new ViewPageDotsListener(dots, viewPager,null,null);
				viewPager.setOnPageChangeListener(pageDotsListener);
				
				if (dots.size() > 1) {
					// With three images the pager starts at item 14; a single image stays at item
					// 0.
					viewPager.setCurrentItem(dots.size() * 5 - 1);
				}
				// The timer is started even when there is only one image.
				pageDotsListener.timeStart();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The auto-scroll timer runs on its own thread until it is stopped.
		if (null != pageDotsListener) {
			pageDotsListener.timeStop();
		}
	}
	
	/***
	 * 获取viewPage其中的View的集合
	 * @param advArray
	 * @param len
	 * @return
	 */
	public List<View> getImgList(JSONArray advArray, int len) {
		// An item that isn't an object or lacks full_path throws and is skipped, so the list can
		// hold fewer than len views while the dots are still made for len.
		List<View> imageViews=new ArrayList<View>();
		View view;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		imageViews.clear();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject item=advArray.getJSONObject(i);
				view = inflater.inflate(R.layout.item_viewpager_image,null);
				ImageView imageView = (ImageView) view.findViewById(R.id.item_viewpager_image);
				String imageUrl=String.valueOf(item.get("full_path"));
				BaseApplication.imageLoader.displayImage(imageUrl, imageView, BaseApplication.advOptions); 
				imageViews.add(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return imageViews;
	}


	/**
	 * Builds the dialog content anew on every load and sets it on the same colorDialog, one
	 * attribute row per property entry. Tapping a value does not change the highlight directly;
	 * the reload it triggers rebuilds this content with the new selectAttrMap.
	 */
	private void initColorSelect() throws JSONException {
		View inflate=inflater.inflate(R.layout.dialog_color_select, null);
		TextView tvType=(TextView) inflate.findViewById(R.id.dialog_color_select_type);
		tvType.setText(getString(R.string.product_detail_select)+" "+attrList.toString());
		ImageView ivIco=(ImageView) inflate.findViewById(R.id.dialog_color_select_ico);
		BaseApplication.imageLoader.displayImage(product.getString("full_path"), ivIco, BaseApplication.options);
		TextView tvPrice=(TextView) inflate.findViewById(R.id.dialog_color_select_price);
		tvPrice.setText(Html.fromHtml(BasicTool.setPriceAndUnit(Arith.get2Decimal(product.getString("scPrice")),product.getString("unitValue"))));
		TextView tvStock=(TextView) inflate.findViewById(R.id.dialog_color_select_stock);
		tvStock.setText(getString(R.string.product_detail_stock)+product.getString("total_stock")+product.getString("unitValue"));
		
		LinearLayout linSttr=(LinearLayout) inflate.findViewById(R.id.lin_product_detail_attr);
		linSttr.removeAllViews();
		
		for (int i = 0; i < property.length(); i++) {
			JSONObject object = property.getJSONObject(i);
			View skuList=inflater.inflate(R.layout.dialog_sku_list, null);
			TextView tvSkuTitle=(TextView) skuList.findViewById(R.id.tv_sku_select_title);
			MyGridView mgvList=(MyGridView) skuList.findViewById(R.id.mgv_sku_select);
			final String attrName = object.getString("attrName");
			tvSkuTitle.setText(attrName);
			// getString throws if the server gives no selection for this attribute, which stops
			// the whole dialog build.
			final String attrValueId = selectAttrMap.getString(attrName);
			selectMap.put(attrName, selectAttrMap.getInt(attrName));
			JSONArray skuArray = object.getJSONArray("propertyList");
			final List<Map<String, Object>> list = BasicTool.jsonArrToList(skuArray.toString());
			CommAdapter<String> adapter = new CommAdapter<String>(getActivity(), list, R.layout.item_text_classify_content) {
				@SuppressWarnings("deprecation")
				@Override
				public void convert(CommViewHolder holder, Map<String, Object> item) {
					TextView tvContent = holder.getView(R.id.item_classify_text);
					tvContent.setText(String.valueOf(item.get("attrValue")));
					// Ids are compared as text, so a numeric 7 and a string "7" from the JSON
					// still match.
					String valueId = String.valueOf(item.get("attrvalueId"));
					if(valueId.equals(attrValueId)){
						tvContent.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transation_blue_boreder));
					}else{
						tvContent.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transation_grey_boreder));
					}
				}
			};
			mgvList.setAdapter(adapter);
			mgvList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Overwrites this attribute's entry and then looks up the sub-product for the
					// new combination.
					selectMap.put(attrName, Integer.parseInt(String.valueOf(list.get(position).get("attrvalueId"))));
					compareSttr();
				}
			});
			linSttr.addView(skuList, i);
		}
		
		final TextView tvNumber=(TextView) inflate.findViewById(R.id.dialog_color_select_number);
		// The quantity carries over from before the reload rather than resetting to 1.
		tvNumber.setText(number+"");
		ImageView ivAdd=(ImageView) inflate.findViewById(R.id.dialog_color_select_add);
		ImageView ivMinus=(ImageView) inflate.findViewById(R.id.dialog_color_select_minus);
		ivAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				number+=1;
				tvNumber.setText(number+"");
			}
		});
		ivMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The floor is 1; a tap at 1 only shows a hint.
				if(number<=1){
					T.show(getActivity(), getString(R.string.demand_number_minus_tip), 2);
				}else{
					number-=1;
					tvNumber.setText(number+"");
				}
			}
		});
		
		TextView tvToPay = (TextView) inflate.findViewById(R.id.tv_product_detail_to_buy);
		TextView tvAddShopcart = (TextView) inflate.findViewById(R.id.tv_product_detail_add_to_shopcart);
		// Both buttons send the current quantity field at tap time, not the value when the dialog
		// was built.
		tvToPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toShopCart(number);
			}
		});
		tvAddShopcart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addShopCart(number);
			}
		});
		
		ImageView ivClose=(ImageView) inflate.findViewById(R.id.dialog_color_select_close);
		ivClose.setOnClickListener(this);
		colorDialog.setContentView(inflate);
	}

	private void showDialog() {
		// The window is anchored to the bottom and widened to the screen's horizontal resolution.
		colorDialog.show();
		Window window=colorDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width=DetectTool.getResolutionX(getActivity());
		window.setAttributes(attributes);
	}
	
	/**
	 * Example: selectMap {Color=12, Size=5} gives ids [12, 5], sorted to [5, 12], key "5;12". If
	 * attrStr has that key, pid becomes its subProductId and the product is reloaded with the
	 * refreshing text. A missing key throws, pid stays unchanged and nothing reloads.
	 */
	protected void compareSttr() {
		try {
			JSONObject object = new JSONObject(attrStr);
			StringBuffer attrValue = new StringBuffer();
			int[] ids = new int[selectMap.size()];
			Set<Entry<String, Integer>> entrySet = selectMap.entrySet();
			Iterator<Entry<String, Integer>> iterator = entrySet.iterator();
			int len = 0;
			while (iterator.hasNext()) {
				Entry<String, Integer> entry = iterator.next();
				ids[len]=entry.getValue();
				len++;
			}
			// Sorting makes the key independent of attribute order, matching keys written in
			// ascending id order.
			Arrays.sort(ids);
			for (int i = 0; i < ids.length; i++) {
				if(i==ids.length-1){
					attrValue.append(ids[i]+"");
				}else{
					attrValue.append(ids[i]+";");
				}
			}
			JSONObject subProduct = object.getJSONObject(attrValue.toString());
			if (subProduct!=null&&!subProduct.equals("")) {
				pid = subProduct.getString("subProductId");
				httpPost(1, getString(R.string.refreshing), 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 产品参数
	 */
	@SuppressLint("NewApi")
	private void initProductParametor(String webViewUrl) {
		// A new dialog and WebView are built on every tap.
		parameterDialog = new AlertDialog.Builder(getActivity(), R.style.showDialogTheme).create();

		View inflate=inflater.inflate(R.layout.dialog_product_parametor, null);
		TextView tvClose=(TextView) inflate.findViewById(R.id.dialog_parametor_close);
		tvClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				parameterDialog.dismiss();
			}
		});
		
		WebView webView=(WebView) inflate.findViewById(R.id.dialog_webview_parametor);
		WebViewInitTool.init(getActivity(), webView);
		WebSettings settings=webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The HTML is loaded with no base URL.
		webView.loadDataWithBaseURL(null, parameter, "text/html", "utf-8",null);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		
		parameterDialog.setView(inflate);
		parameterDialog.show();
		Window window=parameterDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width=DetectTool.getResolutionX(getActivity());
		// The dialog spans the full screen width and half the screen height.
		attributes.height=DetectTool.getResolutionY(getActivity())/2;
		window.setAttributes(attributes);
		
		ViewGroup.LayoutParams params=inflate.getLayoutParams();
		// The inflated content is also widened to the screen width so it fills the wider window.
		params.width=DetectTool.getResolutionX(getActivity());
		inflate.setLayoutParams(params);
	}
	
	/**
	 * One instance per request; its tag selects how the response's data object is handled.
	 */
	private class AsyncRequst extends AsyncCallBack{
		private int tag;
		private String msg;

		public AsyncRequst(Context context,int tag,String msg) {
			super(context);
			this.tag=tag;
			this.msg=msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				// A missing data object or key in any branch ends in the catch, where it is only
				// printed.
				JSONObject data = result.getJSONObject("data");
				if(tag==1){
					initProductDetail(data);
				}else if(tag==2){
					int state = data.getInt("state");
					// This local shadows the msg field, which holds the loading text.
					String msg = data.getString("msg");
					if(state==0){
						T.show(activity, getString(R.string.product_detail_add_success), 2);
					}else{
						T.show(activity, msg, 2);
					}
				}else if(tag==3){
					int state = data.getInt("state");
					String msg = data.getString("msg");
					if(state==0){
						Intent intent = new Intent(getActivity(), ShopCartActivity.class);
						startActivity(intent);
					}else{
						T.show(activity, msg, 2);
					}
				}else if(tag==4){
					int state = data.getInt("state");
					if(state==0){
						// Stored so a later cancelCollection sends the id of the collection just
						// made.
						favorite_id = data.getString("favorite_id");
						T.show(getActivity(), getString(R.string.shopcart_collection_success), 2);
					}else {
						String msg = data.getString("msg");
						T.show(getActivity(), msg, 2);
					}
				}else if(tag==5){
					int state = data.getInt("state");
					if(state==0){
						T.show(activity, getString(R.string.cancel_success), 2);
					}else{
						// Failure shows a generic text, not the server's msg.
						T.show(activity, getString(R.string.load_fail), 2);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}
		
	}
}
