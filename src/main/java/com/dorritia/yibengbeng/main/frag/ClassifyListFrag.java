/*
 * Builds one section per entry of a JSON array handed to the constructor, each with a name and a
 * grid of sub-category cells read from "classListThree". Tapping a cell either returns the choice
 * to the calling activity as a result, when its intent carries type "fromClass", or opens
 * ProductListActivity for that sub-category. A JSON error stops the build and keeps the sections
 * added so far.
 */
package com.dorritia.yibengbeng.main.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.adapter.CommAdapter;
import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;
import com.dorritia.yibengbeng.common.cusview.MyGridView;
import com.dorritia.yibengbeng.main.ProductListActivity;
import com.dorritia.yibengbeng.util.BasicTool;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @PackageName:com.dorritia.yibengbeng.main.frag
 */
public class ClassifyListFrag extends Fragment{

    /**
     * Kept only in this field, not in the arguments, so a fragment made through the empty
     * constructor has null here and shows no sections.
     */
    private JSONArray array;
    private View view;
    private LayoutInflater inflater;
    public ClassifyListFrag(){}
    public ClassifyListFrag(JSONArray array){
        this.array = array;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
        view = inflater.inflate(R.layout.frag_classify,container,false);
        initView();
        return view;
    }

    /**@method  initView:初始化界面控件
     * @return  void
     */
    private void initView(){
        try{
            inflater = LayoutInflater.from(getActivity());
            LinearLayout linClassify = (LinearLayout) view.findViewById(R.id.lin_classify_list);
            // Clears earlier rows so that a recreated view does not show its sections twice.
            linClassify.removeAllViews();
            // Null or empty input leaves the container empty.
            if(array == null || array.length() == 0){
                return;
            }
            for(int i = 0;i < array.length();i++){
                View inflate = inflater.inflate(R.layout.item_classify_list,null);
                JSONObject object = array.getJSONObject(i);
                TextView name = (TextView) inflate.findViewById(R.id.item_classify_name);
                name.setText(object.getString("name"));
                // Converted to maps once per section and made final so the click listener reads
                // the same list the adapter shows.
                final List<Map<String,Object>> list = BasicTool.jsonArrToList(object.getJSONArray("classListThree").toString());
                MyGridView gridview = (MyGridView) inflate.findViewById(R.id.item_classify_list_gridview);
                gridview.setAdapter(new CommAdapter<String>(getActivity(),list,R.layout.item_text_classify_content){
                    @Override
                    public void convert(CommViewHolder holder,Map<String,Object> item){
                        TextView content = holder.getView(R.id.item_classify_text);
                        content.setText(String.valueOf(item.get("name")));
                    }
                });
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent,View view,int position,long id){
                        // The host activity's intent decides whether a tap returns a result or
                        // opens a product list.
                        String type = getActivity().getIntent().getStringExtra("type");
                        Map<String,Object> map = list.get(position);
                        if(type != null && type.equals("fromClass")){
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("type","fromClass");
                            // In result mode the cell's "name" is returned as "value", while
                            // browse mode sends the cell's "value" key, so the two paths carry
                            // different fields.
                            bundle.putString("value",String.valueOf(map.get("name")));
                            bundle.putString("classId",String.valueOf(map.get("id")));
                            intent.putExtras(bundle);
                            getActivity().setResult(getActivity().RESULT_OK,intent);
                            getActivity().finish();
                        }else{
                            Intent intent = new Intent(getActivity(), ProductListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("value", String.valueOf(map.get("value")));
                            bundle.putString("classId", String.valueOf(map.get("id")));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
                // Index i keeps sections in array order, which holds because the container was
                // emptied first.
                linClassify.addView(inflate,i);
            }
        }catch(JSONException e){
        }
    }

}
