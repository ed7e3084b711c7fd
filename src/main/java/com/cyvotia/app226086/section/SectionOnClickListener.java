/*
 * Handles taps on the section list. It closes the slider drawer if the screen has one, asks the ad
 * system to refresh the ad view if one was given, then hands the tapped section to goToSection. By
 * default goToSection opens the section through the history system, using the view chosen for the
 * section's type; subclasses can override it.
 */
package com.cyvotia.app226086.section;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SlidingDrawer;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.config.Section;

import java.util.ArrayList;
import java.util.List;

public class SectionOnClickListener implements AdapterView.OnItemClickListener {
    protected Activity source;
    private View adView;
    private List<Section> sections;

    public SectionOnClickListener(Activity source, View ad) {
        this.source = source;
        // Copied the same way as SectionAdapter's list, so a tapped position picks the section
        // shown in that row as long as the config collection iterates in the same order both
        // times.
        sections = new ArrayList<Section>(SystemManager.getInstance().getConfigSystem().getAppConfig()
                .getSections().values());
        adView = ad;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        SlidingDrawer drawer = (SlidingDrawer) source.findViewById(R.id.slider);
        if (drawer != null) {
            drawer.close();
        }
        if (adView != null) {
            SystemManager.getInstance().getAdSystem().triggerAdUpdate(adView, null);
        }

        Section section = sections.get(pos);

        goToSection(section, pos);
    }

    protected void goToSection(Section section, int pos) {
        int id = SystemManager.getInstance().getViewSystem().getViewForType(section.getSectionType());
        // This default path requires source to be a BaseActivity, or the cast fails.
        SystemManager.getInstance().getHistorySystem().go((BaseActivity) source, section.getUrl(), section.getSectionName(), id);
    }
}
