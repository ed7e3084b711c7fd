package com.cyvotia.app226086.util;

import android.location.Address;

/**
 * Joins the parts of an Android Address into one space-separated line for a map search.
 */
public final class GeoUtils{

	public static final String getAddressForMaps(Address address){
		StringBuilder sb = new StringBuilder();
		if(!StringUtils.isNull(address.getFeatureName())){
			sb.append(address.getFeatureName());
			sb.append(" ");
		}
		
		// Lines are indexed from 0 to the max index inclusive; with no lines the max index is -1,
		// so the loop is skipped.
		for(int i=0; i<=address.getMaxAddressLineIndex(); i++){
			if(!StringUtils.isNull(address.getAddressLine(i))){
				sb.append(address.getAddressLine(i));
				sb.append(" ");
			}
		}
		
		if(!StringUtils.isNull(address.getLocality())){
			sb.append(address.getLocality());
			sb.append(" ");
		}
		
		if(!StringUtils.isNull(address.getAdminArea())){
			sb.append(address.getAdminArea());
			sb.append(" ");
		}
		
		if(!StringUtils.isNull(address.getCountryName())){
			sb.append(address.getCountryName());
			sb.append(" ");
		}
		
		// Trim drops the trailing separator; an address with every part missing gives an empty
		// string.
		return sb.toString().trim();
	}
	
	
}
