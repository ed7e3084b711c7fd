/*
 * Feeds the configured sections to a list. The section collection is copied once, at construction,
 * into a list that fixes the row order. Each row shows the section name and an optional icon
 * decoded from the app's assets. Rows use the holder pattern, so recycled views skip looking up
 * their child views again.
 */
package com.cyvotia.app226086.section;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.config.Section;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.ui.ViewHolder;
import com.cyvotia.app226086.util.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends BaseAdapter {
    private Activity context;
    private List<Section> sections;
    private LayoutInflater inflater;

    public SectionAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A snapshot: sections added to or removed from the config later are not shown until a new
        // adapter is built.
        sections = new ArrayList<Section>(SystemManager.getInstance().getConfigSystem().getAppConfig()
                .getSections().values());
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list never changes after construction, so the position serves as a stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.section_entry, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.sectionIcon);
            holder.title = (TextView) convertView.findViewById(R.id.sectionName);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Section e = sections.get(position);
        holder.title.setText(e.getSectionName());

        if (e.getIconPath() != null) {
            // For example, an icon path of news.png opens tabbar_images/news.png from the assets.
            // The bitmap is decoded on every bind and is not cached here.
            String path = "tabbar_images/" + e.getIconPath();
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(path);
                Bitmap bm = ImageUtils.load(inputStream);
                holder.imageView.setImageBitmap(bm);
            }
            catch (IOException e1) {
                ErrorHandler.handleException(e1);
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e1) {
                        ErrorHandler.handleException(e1);
                    }
                }
            }
        }
        else {
            // A recycled row keeps no icon of its former section.
            holder.imageView.setImageDrawable(null);
        }
        convertView.setTag(holder);
        return convertView;
    }
}
