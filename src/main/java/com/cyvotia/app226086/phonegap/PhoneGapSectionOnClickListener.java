/*
 * Section taps in the PhoneGap screen end the hosting activity instead of navigating. The tapped
 * list position becomes the activity's result code, and the activity finishes with no transition
 * animation.
 */
package com.cyvotia.app226086.phonegap;

import android.app.Activity;
import android.view.View;

import com.cyvotia.app226086.config.Section;
import com.cyvotia.app226086.section.SectionOnClickListener;

public class PhoneGapSectionOnClickListener extends SectionOnClickListener{
    
    public PhoneGapSectionOnClickListener(Activity source, View ad) {
        super(source, ad);
    }
    
    @Override
    protected void goToSection(Section section, int position) {
        source.setResult(position);
        source.finish();
        source.overridePendingTransition(0, 0);
    }
}
