package com.cyvotia.app226086.phonegap;

import android.os.Bundle;

import com.cyvotia.app226086.util.HashUtils;
import com.phonegap.DroidGap;

/**
 * Class that sets the browser view to initially load with the first page
 * of a section.  
 *
 * The "section" name is passed in the intent extras; its md5 hash names
 * the asset folder holding the section's index page.
 */
public class PhoneGapActivity extends DroidGap {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String section = getIntent().getExtras().getString("section");
        // The asset folder is named by the hash of the section name, not the name itself, so
        // renaming a section changes which folder loads.
        section = HashUtils.getMd5Hash(section);
        String path = "file:///android_asset/www/"+section+"/index.html";
        super.loadUrl(path);
    }
}
