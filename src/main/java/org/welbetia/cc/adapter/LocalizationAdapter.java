/*
 * Supplies a list of Language entries to a selector, drawing the closed state with
 * view_localization_item and the open list with view_localization_dropdown through one shared
 * binder that shows each entry's name. The list is replaced as a whole by setLanguages and read by
 * position.
 */
package org.welbetia.cc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.welbetia.cc.R;
import org.welbetia.cc.model.Language;

public class LocalizationAdapter extends BaseAdapter {
    private List<Language> languages = new ArrayList<>();

    /**
     * Inflates the given layout only when no recycled view is passed, then always rewrites the
     * text, so a reused row never keeps an earlier name.
     */
    private View bindView(int position, View view, ViewGroup parent, int layoutId) {
        Language item = getLanguage(position);

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(layoutId, null);
        }

        LocalizationViewHolder itemHolder = new LocalizationViewHolder(view);
        itemHolder.text.setText(item.getName());
        view.setTag(position);

        return view;
    }

    public Language getLanguage(int position) {
        return languages.get(position);
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in getCount and
     * getLanguage.
     */
    public void setLanguages(List<Language> languages) {
        this.languages = languages;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return bindView(position, view, parent, R.layout.view_localization_dropdown);
    }

    @Override
    public Object getItem(int position) {
        return getLanguage(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return bindView(position, view, parent, R.layout.view_localization_item);
    }

    static class LocalizationViewHolder {
        TextView text;

        public LocalizationViewHolder(View view) {
            text = view.findViewById(R.id.localization_text);
        }
    }
}
