/*
 * Holds a header and a radio group that switches a child container between two DemandStatusFrag
 * lists, type 0 for standard products and 1 for custom ones. Checking a button builds a fresh
 * child fragment that replaces the previous one, so each switch reloads from the server.
 */
package com.dorritia.yibengbeng.main.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;

/**
 * @PackageName:com.dorritia.yibengbeng.main.frag
 */
public class HistoryFrag extends Fragment{

    private View view;
    private RadioGroup rgDemandType;
    private int typeTag = 0;//默认value
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        view = inflater.inflate(R.layout.frag_history,container,false);
        initHeadView();
        initView();
        return view;
    }


    /**@method  initHeadView:初始head布局
     * @return  void
     */
    private void initHeadView(){
        ImageView ivBack = (ImageView) view.findViewById(R.id.iv_title_left_back);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title_content_text);
        // Needs a "type" argument, and the back arrow is shown only when it is "user".
        if(getArguments().getString("type").equals("user")){
            ivBack.setVisibility(View.VISIBLE);
        }else{
            ivBack.setVisibility(View.GONE);
        }
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.demand_list_title);
        ivBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                getActivity().finish();
            }
        });
    }

    private void initView(){
        rgDemandType = (RadioGroup) view.findViewById(R.id.rg_demand_type);
        rgDemandType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group,int checkedId){
                setTypeDemand(checkedId);
            }
        });
        // Checking here, after the listener is set, fires it when the button was not already
        // checked, which loads the standard list.
        rgDemandType.check(R.id.rb_demand_standard);
    }


    /**
     * Uses the child fragment manager so the list lives inside this fragment's container.
     */
    protected void setTypeDemand(int checkedId){
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Any other id adds nothing, and the empty transaction is still committed.
        switch(checkedId){
            case R.id.rb_demand_standard:// 标准产品
                DemandStatusFrag demandStatusFrag = new DemandStatusFrag(getActivity(),0);
                transaction.replace(R.id.fl_demand_list,demandStatusFrag);
                break;
            case R.id.rb_demand_custom:
                DemandStatusFrag demandStatusFrag2 = new DemandStatusFrag(getActivity(),1);
                transaction.replace(R.id.fl_demand_list,demandStatusFrag2);
                break;
        }
        transaction.commit();
    }
}
