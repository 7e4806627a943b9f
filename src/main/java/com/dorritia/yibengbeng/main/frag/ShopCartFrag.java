/*
 * Shows the member's shopping cart in a swipe list, with a strip of recommended products beneath
 * it and a footer that keeps the total price and item count current. Every server call goes
 * through httpPost with a numeric tag, and AsyncRequst routes the reply by that same tag: it
 * rebuilds the list, rebuilds the strip, or reports a favourite or delete result. The row maps in
 * data are the shared state. The adapter, the row listeners, the select-all box, setShowTotal and
 * the checkout button all read or write their "isSelect" and "itemCount" entries. initView must
 * bind the views before updataData may run, which isInitData enforces.
 */
package com.dorritia.yibengbeng.main.frag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommAdapter;
import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;
import com.dorritia.yibengbeng.base.BaseApplication;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.common.ComParamsSet;
import com.dorritia.yibengbeng.common.swipeMenuView.SwipeMenu;
import com.dorritia.yibengbeng.common.swipeMenuView.SwipeMenuCreator;
import com.dorritia.yibengbeng.common.swipeMenuView.SwipeMenuItem;
import com.dorritia.yibengbeng.common.swipeMenuView.SwipeMenuListView;
import com.dorritia.yibengbeng.core.AsyncCallBack;
import com.dorritia.yibengbeng.main.CheckOrderActivity;
import com.dorritia.yibengbeng.main.MainActivity;
import com.dorritia.yibengbeng.main.ProductDetailActivity;
import com.dorritia.yibengbeng.main.RecommendProductActivity;
import com.dorritia.yibengbeng.util.Arith;
import com.dorritia.yibengbeng.util.BasicTool;
import com.dorritia.yibengbeng.util.ConnectUtil;
import com.dorritia.yibengbeng.util.DensityUtils;
import com.dorritia.yibengbeng.util.T;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartFrag extends Fragment implements OnClickListener {

    private SwipeMenuListView mSwipeMenuListView;
    private RelativeLayout empty;
    private LinearLayout linRecommend;
    private View view;
    /**
     * Becomes true once initView has bound the views; updataData does nothing before that, because
     * the check box and the request callbacks would touch unbound views.
     */
    private boolean isInitData = false;
    private CheckBox cbAll;
    private TextView tvToActivity;
    private TextView tvTotal;
    private TextView tvToPay;
    private LinearLayout linPayInfo;
    /**
     * Stays null until the first cart reply arrives, which is why the select-all listener checks
     * it before redrawing; each cart reply replaces it with a new adapter.
     */
    private CommAdapter<String> adapter;
    /**
     * Holds one map per cart row, converted from the "cartlist" array, and is replaced on every
     * cart reply. Positions used by httpPost and the row listeners index into whatever list it
     * holds at the time.
     */
    private List<Map<String, Object>> data;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in view because initView and initTitle look up all their
        // widgets through it.
        view = inflater.inflate(R.layout.frag_shopcart, container, false);
        initView();

        return view;
    }

    private void initView() {
        isInitData = true;
        mSwipeMenuListView = (SwipeMenuListView) view.findViewById(R.id.shopcart_listview);
        empty = (RelativeLayout) view.findViewById(R.id.empty_layout);
        tvToActivity = (TextView) view.findViewById(R.id.shopcart_to_activity);
        linPayInfo = (LinearLayout) view.findViewById(R.id.lin_shopcart_pay_info);
        tvToActivity.setOnClickListener(this);

        cbAll = (CheckBox) view.findViewById(R.id.cb_shopcart_allSelect);
        tvTotal = (TextView) view.findViewById(R.id.tv_total_price);
        tvToPay = (TextView) view.findViewById(R.id.tv_shopcart_to_pay);
        tvToPay.setOnClickListener(this);

        linRecommend = (LinearLayout) view
                .findViewById(R.id.lin_shopcart_recommend_layout);
        RelativeLayout flRecommend = (RelativeLayout) view
                .findViewById(R.id.fl_shopcart_recommond);
        flRecommend.setOnClickListener(this);

        // The arguments must carry a "from" string, or this call throws. The value "home" means
        // the cart is the home tab, so no back arrow is shown; any other value shows one.
        if (getArguments().getString("from").equals("home")) {
            initTitle(0);
        } else {
            initTitle(1);
        }

        // Tag 1 loads the cart rows and tag 2 loads the recommendations; position and number are
        // only read by tags 3 to 5.
        httpPost(1, getString(R.string.loading), 0, 0);
        httpPost(2, getString(R.string.loading), 0, 0);
        cbAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // By the time onClick runs, the box has already toggled, so isChecked gives the
                // new state; every row's isSelect is set to match it, then the list and the totals
                // are redrawn.
                if (cbAll.isChecked()) {

                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).put("isSelect", "1");
                    }
                    cbAll.setChecked(true);

                } else {

                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).put("isSelect", "0");
                    }
                    cbAll.setChecked(false);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                setShowTotal();
            }
        });
    }

    /**
     * Refetches the cart and the recommendations whenever the fragment resumes, but only after
     * initView has run. The check box lines leave its state as it was.
     */
    public void updataData() {
        if (isInitData) {
            if (cbAll.isChecked()) {
                cbAll.setChecked(true);
            }
            httpPost(1, getString(R.string.loading), 0, 0);
            httpPost(2, getString(R.string.loading), 0, 0);
        }
    }

    private void initListView(JSONArray array) {
        // Switches between the list and the empty view by the reply's row count before the rows
        // are converted.
        initShowList(array.length());
        data = BasicTool.jsonArrToList(array.toString());

        if (data != null) {

            data = BasicTool.jsonArrToList(array.toString());
            for (int i = 0; i < data.size(); i++) {
                // Stored as the Integer 1 rather than the string; every reader goes through
                // String.valueOf, so it still compares equal to "1" like the strings written by
                // the check boxes. A fresh load therefore starts with every row selected.
                data.get(i).put("isSelect", 1);
            }

        }

        adapter = new CommAdapter<String>(getActivity(), data,
                R.layout.item_shopcart) {

            @Override
            public void convert(CommViewHolder holder, final Map<String, Object> item) {
                CheckBox cbSelect = (CheckBox) holder.getView(R.id.item_shopcart_cb);
                ImageView ivIco = (ImageView) holder.getView(R.id.item_shopcart_img);
                TextView tvName = (TextView) holder.getView(R.id.item_shopcart_name);
                TextView tvPrice = (TextView) holder.getView(R.id.item_shopcart_price);
                TextView tvUnit = (TextView) holder.getView(R.id.item_shopcart_unit);

                ImageView ivMinute = (ImageView) holder.getView(R.id.iv_shopcart_minus);
                final TextView tvNumber = (TextView) holder.getView(R.id.tv_shopcart_number);
                ImageView ivAdd = (ImageView) holder.getView(R.id.iv_shopcart_add);


                BaseApplication.imageLoader.displayImage(String.valueOf(item.get("full_path")), ivIco, BaseApplication.options);
                tvName.setText(String.valueOf(item.get("productName")));
                // String.valueOf turns a missing count into "null", so amount is never null. The
                // value is captured when the row is bound, and the click handlers below work from
                // this captured value, not from the map.
                final String amount = String.valueOf(item.get("itemCount"));
                tvPrice.setText(BaseMainApp.getInstance().currencyPre + String.valueOf(item.get("price")));
                tvUnit.setText("/" + item.get("unitValue"));

                // The row's position is captured for the listeners, which use it to index data and
                // to pick the row httpPost sends.
                final int position = holder.getPosition();
                // Only an empty count is shown as 1; any other value, "null" included, is shown as
                // it stands.
                if (amount != null && amount.equals("")) {
                    tvNumber.setText("1");
                } else {
                    tvNumber.setText(amount);
                }

                // A recycled row still holds the listener of the row it showed before; it must not
                // hear this row's state being set.
                cbSelect.setOnCheckedChangeListener(null);
                if (String.valueOf(item.get("isSelect")).equals("1")) {
                    cbSelect.setChecked(true);
                } else {
                    cbSelect.setChecked(false);
                }


                // Only a purely numeric count above 1 is lowered and sent, as tag 5 with a step of
                // -1; a count of 1 shows a tip and sends nothing. The map is written either way.
                // For example, "3" stores 2, "1" stores 1, and a non-numeric count stores 0.
                ivMinute.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int number = 0;
                        if (amount != null && !amount.equals("") && amount.matches("[0-9]+")) {
                            number = Integer.parseInt(amount);
                            if (number <= 1) {
                                T.show(getActivity(), getString(R.string.demand_number_minus_tip), 2);
                            } else {
                                number--;
                                httpPost(5, getString(R.string.submit_tip), position, -1);
                            }
                        }
                        data.get(position).put("itemCount", number);

                        notifyDataSetChanged();
                        setShowTotal();
                    }
                });
                // A numeric count is raised by one, so "3" stores 4, and a non-numeric count
                // stores 0. The local total is redrawn before the tag 5 request with a step of +1
                // is sent.
                ivAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int number = 0;
                        if (amount != null && !amount.equals("") && amount.matches("[0-9]+")) {
                            number = Integer.parseInt(amount) + 1;
                        }
                        data.get(position).put("itemCount", number);

                        notifyDataSetChanged();
                        setShowTotal();
                        httpPost(5, getString(R.string.submit_tip), position, 1);
                    }
                });


                // Attached only after the checked state has been applied, so binding a row never
                // fires it. It updates the row's isSelect and the totals without redrawing the
                // list.
                cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            data.get(position).put("isSelect", "1");
                        } else {
                            data.get(position).put("isSelect", "0");
                        }
                        setShowTotal();
                    }
                });
            }
        };
        mSwipeMenuListView.setAdapter(adapter);

        // Builds two swipe actions for each row. Their order fixes the index seen by the click
        // listener below: the grey item is index 0 and the red item is index 1.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                openItem.setWidth(DensityUtils.dp2px(getActivity(), 60));
                openItem.setTitle("移入\n关注");

                openItem.setTitleSize(14);
                openItem.setTitleColor(getResources().getColor(R.color.color_99));
                menu.addMenuItem(openItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());


                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DensityUtils.dp2px(getActivity(), 60));
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(getResources().getColor(R.color.pure_white_text));
                deleteItem.setTitleSize(18);


                menu.addMenuItem(deleteItem);
            }
        };
        mSwipeMenuListView.setMenuCreator(creator);

        mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {


                // Index 0 sends the favourite request (tag 3) at once. Index 1 first asks for
                // confirmation, and only the dialog's delete button sends tag 4; cancel does
                // nothing.
                switch (index) {
                    case 0:
                        httpPost(3, getString(R.string.submit), position, 0);

                        break;

                    case 1:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.submit_confirm));
                        builder.setMessage(getString(R.string.address_msg));

                        builder.setNegativeButton(getString(R.string.button_cancel), null);
                        builder.setNeutralButton(getString(R.string.button_delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                httpPost(4, getString(R.string.delete_tip), position, 0);
                            }
                        });

                        builder.show();
                        break;


                }

                return false;
            }
        });





        // Fills the footer once the new list is in place, since every row starts out selected.
        setShowTotal();
    }

    /**
     * Sums price times itemCount over the selected rows using Arith's string arithmetic, and adds
     * up their counts for the pay button. The select-all box is driven from the same loop. Calling
     * setChecked here does not fire cbAll's click listener, so nothing loops.
     */
    private void setShowTotal() {
        if (data == null) {
            return;
        }

        String totalPrice = "0.00";
        int totalSelect = 0;
        int len = data.size();
        int productCount = 0;
        for (int i = 0; i < len; i++) {
            Map<String, Object> map = data.get(i);
            String isSelect = String.valueOf(map.get("isSelect"));
            String itemCount = String.valueOf(map.get("itemCount"));
            int number = 0;
            if (itemCount.matches("[0-9]+")) {
                number = Integer.parseInt(itemCount);
            }
            if (isSelect.equals("1")) {
                totalSelect++;
                // Commas are stripped from the price before multiplying. For example, a price of
                // "1,200.50" with itemCount "2" adds 1200.50 times 2 to the running "0.00". A
                // non-numeric count still goes into the multiplication, but adds 0 to
                // productCount.
                totalPrice = Arith.add(totalPrice,
                        Arith.mul(String.valueOf(map.get("price")).replaceAll(",", ""), itemCount));
                productCount += number;
            } else if (isSelect.equals("0")) {
                // Each selected row adds one and each row with "0" takes one away, so the box ends
                // checked only when every row is selected. With 3 rows and 2 selected, the sum is
                // 1, which is less than 3, so the box is unchecked; an empty list gives 0, which
                // is not less than 0, so it is checked.
                totalSelect--;
            }
        }

        if (totalSelect < len) {
            cbAll.setChecked(false);
        } else {
            cbAll.setChecked(true);
        }
        tvTotal.setText(getString(R.string.shopcar_total_money) +

                BaseMainApp.getInstance().currencyPre + totalPrice);
        tvToPay.setText(getString(R.string.shopcar_to_pay) + "(" + productCount + ")");
    }

    /**
     * A positive count shows the list and the pay footer; zero shows only the empty view.
     */
    private void initShowList(int length) {
        if (length > 0) {
            mSwipeMenuListView.setVisibility(View.VISIBLE);
            linPayInfo.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
            mSwipeMenuListView.setVisibility(View.GONE);
            linPayInfo.setVisibility(View.GONE);
        }
    }

    // tag: 1 cart list, 2 recommended products, 3 move to favourites, 4 delete item, 5 change quantity
    private void httpPost(int tag, String msg, int position, int number) {
        // An unknown tag leaves the URL empty and the parameter object empty, but the request is
        // still sent.
        String relativeUrl = "";
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        // Tags 3 to 5 read skuid from data at position, so that position must be valid in the
        // current list. A JSONException is only printed, and the request goes out with whatever
        // fields were already put.
        try {
            if (tag == 1) {
                object.put("mid", BaseMainApp.getInstance().mid);
                object.put("bid", "57");
                object.put("currency", BaseMainApp.getInstance().currency);
                object.put("rate", BaseMainApp.getInstance().rate);

                relativeUrl = "member/1234/getCartProducts";
            } else if (tag == 2) {
                relativeUrl = "member/1234/query";
                object.put("currency", BaseMainApp.getInstance().currency);
                object.put("bid", BaseMainApp.getInstance().bid);
                object.put("rate", BaseMainApp.getInstance().rate);
            } else if (tag == 3) {
                relativeUrl = "member/1234/addcollect";
                object.put("mid", BaseMainApp.getInstance().mid);
                object.put("type", "1");
                object.put("id", String.valueOf(data.get(position).get("skuid")));
                object.put("bid", "57");
            } else if (tag == 4) {
                relativeUrl = "member/1234/delCartProduct";
                object.put("mid", BaseMainApp.getInstance().mid);
                object.put("ids", String.valueOf(data.get(position).get("skuid")));
            } else if (tag == 5) {
                relativeUrl = "member/1234/updateCartProduct";
                object.put("mid", BaseMainApp.getInstance().mid);
                // This is the step from the quantity buttons, +1 or -1, not the row's new count.
                object.put("itemCount", number);
                object.put("productId", String.valueOf(data.get(position).get("skuid")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON object travels as a single "param" field; the reply reaches AsyncRequst
        // with the same tag, message and position.
        params.put("param", object);

        ConnectUtil.postRequest(getActivity(),
                relativeUrl,
                params,
                new AsyncRequst(getActivity(), tag, msg, position));
    }


    /**
     * Always shows the cart title. The back arrow is shown and wired only when flag is not 0, that
     * is, when the cart was not opened from the home tab.
     */
    private void initTitle(int flag) {

        TextView titleTV = (TextView) view.findViewById(R.id.tv_title_content_text);
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText("购物车");

        if (flag != 0) {
            ImageView backBtn = (ImageView) view.findViewById(R.id.iv_title_left_back);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(this);
        }

    }


    /**
     * Handles every reply to httpPost. The tag chosen at send time decides which field of the
     * reply's "data" object is read and which view is updated.
     */
    private class AsyncRequst extends AsyncCallBack {
        private String msg;
        private int tag;
        private Map<String, Object> row;

        public AsyncRequst(Context context, int tag, String msg, int position) {
            super(context);
            this.tag = tag;
            this.msg = msg;
            // Only a delete keeps its row, taken when the request is built, so the reply removes
            // that map even if the list has since shifted; the other tags keep null.
            this.row = tag == 4 ? data.get(position) : null;
        }

        @Override
        protected void resultCallBack(JSONObject result) {
            super.resultCallBack(result);
            try {
                // This local name hides the data field, which is why the list is reached through
                // ShopCartFrag.this below. A missing key throws JSONException, which is printed
                // and leaves the screen unchanged.
                JSONObject data = result.getJSONObject("data");

                if (tag == 1) {
                    JSONArray array = data.getJSONArray("cartlist");
                    initListView(array);
                } else if (tag == 2) {
                    JSONArray array = data.getJSONObject("recommend_product").getJSONArray("dataList");
                    initRecommendProduct(array);
                } else if (tag == 3) {
                    int state = data.getInt("state");
                    String msg = data.getString("msg");
                    // A state of 0 shows the fixed success text; any other state shows the
                    // server's msg.
                    if (state == 0) {
                        T.show(getActivity(), getString(R.string.shopcart_collection_success), 2);
                    } else {
                        T.show(getActivity(), msg, 2);
                    }
                } else if (tag == 4) {
                    int state = data.getInt("state");
                    String msg = data.getString("msg");
                    if (state == 0) {
                        // Removes the row the delete was sent for, wherever it stands now; a reloaded
                        // list no longer holds it. After the removal, the totals and the empty-state
                        // view are refreshed.
                        ShopCartFrag.this.data.remove(row);
                        adapter.notifyDataSetChanged();
                        setShowTotal();
                        initShowList(ShopCartFrag.this.data.size());
                    }
                    // The server's message is shown whether or not the delete succeeded.
                    T.show(getActivity(), msg, 2);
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

    /**
     * Clears the recommendation strip and inflates one tile per array element, so an empty array
     * leaves the strip empty. Each tile shows the product's image, name, and price with its unit,
     * and tapping it opens ProductDetailActivity with the product's id as "pid".
     */
    public void initRecommendProduct(JSONArray array) throws JSONException {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int len = array.length();

        linRecommend.removeAllViews();
        if (len != 0) {
            for (int i = 0; i < array.length(); i++) {



                final JSONObject object = array.getJSONObject(i);
                View inflate = inflater.inflate(R.layout.item_shopcart_recommond_list,
                        null);

                ImageView ico = (ImageView) inflate
                        .findViewById(R.id.item_recommend_ico);
                TextView name = (TextView) inflate
                        .findViewById(R.id.item_recommend_name);
                TextView price = (TextView) inflate
                        .findViewById(R.id.item_recommend_price);


                BaseApplication.imageLoader
                        .displayImage(object.getString("full_path"), ico, BaseApplication.options);
                ComParamsSet.setShopCartRecommendHeight(getActivity(), ico);

                name.setText(object.getString("productName"));

                // Commas are stripped from scPrice before Arith.get2Decimal formats it, and
                // setPriceAndUnit builds HTML that Html.fromHtml renders with the unit.
                String pPrice = Arith.get2Decimal(object.getString("scPrice").replace(",", ""));
                price.setText(Html.fromHtml(
                        BasicTool.setPriceAndUnit(pPrice, object.getString("unitValue"))));

                final String id = object.getString("id");
                inflate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(getActivity(),
                                ProductDetailActivity.class);
                        intent.putExtra("pid", id);
                        ShopCartFrag.this.startActivity(intent);
                    }
                });

                // The strip is emptied first, so adding at index i keeps the tiles in array order.
                linRecommend.addView(inflate, i);
                ComParamsSet.setRecommendWidth(getActivity(), inflate);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen reloads the cart and the recommendations from the server.
        updataData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopcart_to_activity:
                // On the home tab this switches to home; a cart opened on its own just closes.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setTabHome();
                } else {
                    getActivity().finish();
                }
                break;
            // Opens the full recommendation list; it passes no extras.
            case R.id.fl_shopcart_recommond:
                Intent intent = new Intent(getActivity(), RecommendProductActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_title_left_back:
                getActivity().finish();
                break;
            // Passes every row in data to CheckOrderActivity as a JSON string under "data",
            // selected or not, including each row's isSelect flag. A cart not opened from home
            // then closes itself, and any exception is printed while the screen stays open.
            case R.id.tv_shopcart_to_pay:
                try {

                    Intent intent2 = new Intent(getActivity(), CheckOrderActivity.class);
                    intent2.putExtra("data", BasicTool.listToJsonString(data));
                    startActivity(intent2);
                    if (!getArguments().getString("from").equals("home")) {
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
