/*
 * Embeds PhoneGapActivity as the only child of an activity group. The group's own intent extras
 * are copied onto the child intent, and the child's window decor view becomes the group's whole
 * content.
 */
package com.cyvotia.app226086.phonegap;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class PhoneGapActivityGroup extends ActivityGroup{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent phoneGapIntent = new Intent(this, PhoneGapActivity.class);
        phoneGapIntent.putExtras(this.getIntent().getExtras());
        View view = getLocalActivityManager().startActivity("PhoneGapActivity", phoneGapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        setContentView(view);
    }
}
