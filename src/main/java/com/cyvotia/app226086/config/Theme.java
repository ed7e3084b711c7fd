/*
 * Holds the colors and header settings for the app's look and applies the header part to an
 * activity. The defaults are white backgrounds and black text. Setters store values as given, with
 * no checking. apply reads hasHeader and the two header colors when it is called, so they must be
 * set before it runs. FeedAdapter reads the two description colors through the getters on every
 * row bind.
 */
package com.cyvotia.app226086.config;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotia.app226086.R;

public class Theme {

	private int headerBGColor = Color.WHITE;
	private int sectionHeaderBGColor = Color.WHITE;
	private int headerTitleColor = Color.BLACK;
	private int descriptionColor = Color.BLACK;
	private int descriptionTitleColor = Color.BLACK;
	private String descriptionTitleColorHTMLRGB = "#000000";
	/**
	 * Decides in apply whether the portrait header shows the header image or the app name as text.
	 */
	private boolean hasHeader = false;
	private String headerImageUrl;

	public final int getHeaderBGColor() {
		return headerBGColor;
	}

	public final void setHeaderBGColor(int headerBGColor) {
		this.headerBGColor = headerBGColor;
	}

	public final int getSectionHeaderBGColor() {
		return sectionHeaderBGColor;
	}

	public final void setSectionHeaderBGColor(int sectionHeaderBGColor) {
		this.sectionHeaderBGColor = sectionHeaderBGColor;
	}

	public final int getHeaderTitleColor() {
		return headerTitleColor;
	}

	public final void setHeaderTitleColor(int headerTitleColor) {
		this.headerTitleColor = headerTitleColor;
	}

	public final int getDescriptionColor() {
		return descriptionColor;
	}

	public final void setDescriptionColor(int descriptionColor) {
		this.descriptionColor = descriptionColor;
	}

	public final int getDescriptionTitleColor() {
		return descriptionTitleColor;
	}

	public final void setDescriptionTitleColor(int descriptionTitleColor) {
		this.descriptionTitleColor = descriptionTitleColor;
	}

	public final String getDescriptionTitleColorHTMLRGB() {
		return descriptionTitleColorHTMLRGB;
	}

	public final void setDescriptionTitleColorHTMLRGB(
			String descriptionTitleColorHTMLRGB) {
		this.descriptionTitleColorHTMLRGB = descriptionTitleColorHTMLRGB;
	}

	public final boolean isHasHeader() {
		return hasHeader;
	}

	public final void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	public final String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public final void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}
	
	/**
	 * Needs an activity whose layout has views with ids titletext and titleimage; if either is
	 * missing, findViewById gives null and the first setVisibility call throws
	 * NullPointerException.
	 */
	public final void apply(Activity view, String appName){
		TextView titletext = (TextView) view.findViewById(R.id.titletext);
		ImageView titleimage = (ImageView)view.findViewById(R.id.titleimage);
		
		// In landscape the whole header is hidden and the window goes fullscreen, and none of the
		// theme colors are applied.
		if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleimage.setVisibility(View.GONE);
			titletext.setVisibility(View.GONE);
			view.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			//display the header
			if (hasHeader) {
				//has a header image to display
				titletext.setVisibility(View.GONE);
				// The picture comes from the bundled header drawable resource rather than from a
				// value stored in this object.
				titleimage.setImageResource(R.drawable.header);
				titleimage.setVisibility(View.VISIBLE);
			} else {
				//don't have an image show text
				titleimage.setVisibility(View.GONE);
				titletext.setVisibility(View.VISIBLE);
				// The text header shows the appName argument in headerTitleColor on a
				// headerBGColor background.
				titletext.setText(appName);
				titletext.setTextColor(headerTitleColor);
				titletext.setBackgroundColor(headerBGColor);
			}
		}
	}
}
