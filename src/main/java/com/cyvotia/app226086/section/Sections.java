/*
 * Attaches a new SectionAdapter and the given click listener to a section list view. The latest
 * adapter is kept in a static field so that find can map a position back to its Section.
 */
package com.cyvotia.app226086.section;

import android.app.Activity;
import android.widget.ListView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.config.Section;

public final class Sections {
    private static SectionAdapter adapter;

    public static final void initSections(Activity source, SectionOnClickListener sectionListener) {
        ListView lv = (ListView) source.findViewById(R.id.section_list);
        initSections(source, lv, sectionListener);
    }

    public static final void initSections(Activity source, ListView lv, SectionOnClickListener sectionListener) {
        adapter = new SectionAdapter(source);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(sectionListener);
    }

    /**
     * initSections must run first. The section is read from whichever adapter was set most
     * recently, across all activities.
     */
    public static final Section find(Activity source, int pos) {
        return (Section) adapter.getItem(pos);
    }
}
