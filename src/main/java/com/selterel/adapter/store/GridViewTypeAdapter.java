/*
 * Shows a list of type names as radio buttons, one per row, with only the row at mSelect checked.
 * Tapping a button makes that position the selection, redraws the list, copies the position to the
 * static cposition, and broadcasts it as currentPosition under the "mzj_shop_good_br" action.
 */
package com.selterel.adapter.store;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.selterel.mthumbstreet.R;

import java.util.List;

public class GridViewTypeAdapter extends BaseAdapter {
	
	Context context;
	List<String> mlist;
	RadioButton radio;
	/**
	 * Static, so it is shared by every instance and holds the position tapped last.
	 */
	public static int cposition = 0;
	int mSelect = 0;   //选中项  
	
	public GridViewTypeAdapter(Context context, List<String> list,int select) {
		this.context = context;
		this.mlist = list;
		this.mSelect = select;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row gets its
		// own button, checked state and listener.
		convertView=LayoutInflater.from(context).inflate(R.layout.item_radio_type,null);
        radio=(RadioButton)convertView.findViewById(R.id.item_radio_btn);  
		if (convertView!=null) {
			radio.setText(mlist.get(position).toString());
			// Example: with mSelect 2, only the third row is checked.
			if (mSelect == position) {
				radio.setChecked(true);
			} else {
				radio.setChecked(false);
			}
		}
		radio.setOnClickListener(new viewClick(position));
		return convertView;
	}
	
	public void refresh(int positon) {
		// Tapping the position that is already selected skips the redraw.
		if (positon != mSelect) {
			mSelect = positon;
			notifyDataSetChanged();
		}
	}
	
	public void sendBroadCast(int currentPosition){
		Intent intent = new Intent("mzj_shop_good_br");
		intent.putExtra("currentPosition",currentPosition);
		context.sendBroadcast(intent);
	}
	
	private class  viewClick implements View.OnClickListener{  
        int currentPosition = 0;  
        public viewClick(int position){  
        	currentPosition = position;
        }
        
        @Override
        public void onClick(View arg0) {  
        	refresh(currentPosition);
        	cposition = currentPosition;
        	sendBroadCast(currentPosition);
        }  
    } 
}
