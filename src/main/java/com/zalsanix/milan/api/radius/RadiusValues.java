package com.zalsanix.milan.api.radius;

import android.content.Context;

import com.zalsanix.milan.api.utils.ResourceUtils;

import java.util.HashMap;

/**
 * Radius choices for the picker and helpers that turn them into display strings and back into
 * picker positions.
 */
public class RadiusValues {
	
	//visible items on the picker for radius (uneven)
	public static final int VISIBLE_ITEMS = 5;
	
	//list of radius values
	public static final int[] RADIUS_VALUES = {1,2,3,4,5,10,15,20,30,50,100};
	
	//list of default unit strings
	public static final String UNIT_MILE = "mile";
	public static final String UNIT_MILES = "miles";
	
	//method to get a HashMap<Integer,Integer> that matches the distance to the int from the list of radius values for easier calls for index
	public static HashMap<Integer, Integer> getRadiusHashMap(){
		// Maps each radius value to its index in RADIUS_VALUES, e.g. 10 maps to 5 and 100 maps to
		// 10; the values are distinct, so no entry is overwritten.
		HashMap<Integer, Integer> resultHashMap = new HashMap<Integer, Integer>();
		
		for(int i = 0; i < RADIUS_VALUES.length; i++){
			resultHashMap.put(RADIUS_VALUES[i], i);
		}
		
		return resultHashMap;
	}
	
	//method to return an array of strings that has all the ui-presentable radius values
	public static String[] getRadiusValuesForUi(Context context) throws ClassNotFoundException{
		
		//result variable
		String[] results = new String[RADIUS_VALUES.length];
		
		//string buffer
		StringBuffer strBuff;
		
		//loop through the radius values list
		for(int i = 0; i < RADIUS_VALUES.length; i++){
			//new buffer for each value
			strBuff = new StringBuffer();
			//append the value from the radius values list
			strBuff.append(RADIUS_VALUES[i]);
			//append space
			strBuff.append(' ');
			//append units from string resource
			strBuff.append(context.getString( ResourceUtils.getResourceByName(Class.forName("com.zalsanix.milan.ui.R$string"), "units") ));
			//put in the results
			results[i] = strBuff.toString();
		}
		
		// Entries keep RADIUS_VALUES order, so results[i] matches the index from getRadiusHashMap.
		return results;
	}
}
