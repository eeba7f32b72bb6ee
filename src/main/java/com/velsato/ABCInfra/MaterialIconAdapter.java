package com.velsato.ABCInfra;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/********************************************************************************************************************
 * This class acts as an adapter for the GridView that displays the different 
 * material types
 *********************************************************************************************************************/
public class MaterialIconAdapter extends BaseAdapter {
	
	//--------------------------------------------------------------------------------------------------------------------------------
	
	private int variant 	= 1; //1 for the plain material titles; 2 for the mixed titles and the mixed material icon
	
	/**********************************************************************************************************
	 * Arrays of resource image IDs are being loaded manually here instead of using resource arrays. 
	 ***********************************************************************************************************/
	public Integer[] iconIds = { R.drawable.aggregate,
								 R.drawable.bitumen,
								 R.drawable.cement,
								 R.drawable.steel,
								 R.drawable.fuel,
								 R.drawable.sand_bw,
								 R.drawable.empty,
								 R.drawable.othermtl_bw,
								 R.drawable.mixedmtl
								};
	
	private Context context;

	//--------------------------------------------------------------------------------------------------------------------------------
	
	public MaterialIconAdapter(Context context, int variant){
		this.context = context;
		this.variant = variant;
	}
	
	//Interface methods
	
	@Override
	public int getCount() {return variant == 2 ? iconIds.length : iconIds.length - 1;} //the mixed material icon only in the mixed grid
	
	@Override
	public Object getItem(int index){return null ;}
	
	@Override
	public long getItemId(int index){return 0 ;}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		
		//A grid item is inflated only when no view is passed in for reuse; either way it is filled
		if(convertView==null) {
			convertView = ((LayoutInflater)context.getSystemService(
				      		Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.icon, null);
		}
			
			TextView  tvIcon = (TextView) convertView.findViewById(R.id.tv_icon);
			
			if(index == 0){
				if( variant == 1)
					tvIcon.setText(R.string.title_Aggregate);
				else if( variant == 2)
					tvIcon.setText(R.string.title_AggregateMix);
			}
			else if(index ==1){
				if( variant == 1)
					tvIcon.setText(R.string.title_Bitumen);
				else if( variant == 2)
					tvIcon.setText(R.string.title_BitumenMix);
			}
			else if(index ==2){
				if( variant == 1)
					tvIcon.setText(R.string.title_Cement);
				else if( variant == 2)
					tvIcon.setText(R.string.title_CementMix);
			}
				
			else if(index == 3){
				if( variant == 1)
					tvIcon.setText(R.string.title_Steel);
				else if( variant == 2)
					tvIcon.setText(R.string.title_SteelMix);
			}
			else if(index == 4){
				if( variant == 1)
					tvIcon.setText(R.string.title_Fuel);
				else if( variant == 2)
					tvIcon.setText(R.string.title_FuelMix);
			}
			else if(index ==5)
				tvIcon.setText(R.string.title_Sand);
			else if(index ==6)
				tvIcon.setText(R.string.title_Empty);
			else if(index ==7)
				tvIcon.setText(R.string.title_Other);
			
			else if(index ==8 && variant == 2)
				tvIcon.setText(R.string.title_MixedMtl);
				
			tvIcon.setTextColor(Color.WHITE);
			
			ImageView ivIcon = (ImageView) convertView
										.findViewById(R.id.iv_icon);
	        
			if(index == 8){
				if( variant == 2 ){
					ivIcon.setPadding(8, 8, 8, 8); //set the padding for image view item in the grid
					ivIcon.setImageResource(iconIds[index]);
				}
			}
				
			else{
				ivIcon.setPadding(8, 8, 8, 8); //set the padding for image view item in the grid
				ivIcon.setImageResource(iconIds[index]);
			}
		
    	return convertView;
		
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------

}
