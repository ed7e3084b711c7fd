/*
 * Builds a one-tab screen whose only tab runs PhoneGapActivityGroup, which in turn runs
 * PhoneGapActivity. The launching intent's extras are passed down at each step, so the "section"
 * extra reaches the web page loader. When the ad system is enabled, an ad view is created but is
 * attached to the ad marker, and the marker made visible, only once an ad update succeeds. The
 * section list is wired to a PhoneGapSectionOnClickListener, so picking a section finishes this
 * activity with the position as its result. onDestroy detaches and releases the ad view.
 */
package com.cyvotia.app226086.phonegap;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.ads.IAdUpdateCallback;
import com.cyvotia.app226086.section.Sections;
import com.cyvotia.app226086.systems.LogSystem;

/**
 * Hosts a PhoneGap section in a single tab, with the section list slider
 * and an optional native ad banner.
 **/
public class PhoneGapTabActivity extends TabActivity{
    private View adView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phonegap_view);

        // Zero turns off window animations for this screen, matching the zero transitions used
        // when it finishes.
        getWindow().setWindowAnimations(0);
        
        // The launching intent must carry extras; a missing "section" value only leaves the slider
        // text as laid out.
        String section = getIntent().getExtras().getString("section");
        if (section != null) {
            TextView sliderText = (TextView) findViewById(R.id.slider_text);
            sliderText.setText(section);
        }
        
        TabHost tabHost = getTabHost();
        TabHost.TabSpec spec;
        Intent intent = new Intent().setClass(this, PhoneGapActivityGroup.class);
        intent.putExtras(getIntent().getExtras());
        spec = tabHost.newTabSpec("PhoneGapActivityGroup").setIndicator("PhoneGapActivityGroup", getResources()
                .getDrawable(R.drawable.icon)).setContent(intent);
        
        tabHost.addTab(spec);
        tabHost.setCurrentTab(0);
        
        
        // Final so the callback below can reach it. adView stays null when ads are disabled, and
        // the click listener built below then skips ad refreshes.
        final LinearLayout marker = (LinearLayout) findViewById(R.id.ad_marker);
        if (SystemManager.getInstance().getAdSystem().isEnabled()) {
            adView = SystemManager.getInstance().getAdSystem().createAdView(this, marker);
            
            IAdUpdateCallback callback = new IAdUpdateCallback() {
                
                @Override
                public void onAdUpdateSucceeded() {
                    marker.addView(adView);
                    marker.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onAdUpdateFailed(int code, String msg) {
                    LogSystem.getLogger().warn("Failed to retrieve ad.  Code [" + code + "], Msg [" + msg + "]");
                }
            };
            
            SystemManager.getInstance().getAdSystem().triggerAdUpdate(adView, callback);
        }
        
        PhoneGapSectionOnClickListener listener = new PhoneGapSectionOnClickListener(this, adView);
        Sections.initSections(this, listener);
    }
    
    @Override
    protected void onDestroy() {
        if (adView != null) {
            // The ad view is detached from its parent, if it was added (after loading), before
            // being destroyed.
            ViewGroup vG = (ViewGroup) adView.getParent();
            if (vG != null) {
                vG.removeView(adView);
            }
            
            if (adView instanceof WebView) {
                // release the web view's resources
                ((WebView) adView).destroy();
                
            }
            
            adView = null;
        }
        
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // backbutton press manually calls finish.
        finish();
        // Zero animations make closing look like an instant return to the previous screen.
        overridePendingTransition(0, 0);
    }
}
