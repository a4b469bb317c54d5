/*
 * Binds a list of stored base URLs to rows, each showing the URL text and a remove button. The
 * constructor installs a fresh SqliteDataHelper as the shared Global.database, which the remove
 * handler later uses. Rows reuse inflated views through a ViewHolder kept in each view's tag.
 * Pressing remove deletes the URL from the database, asks SettingsFragment to rebuild its list
 * from storage, and shows the removed URL in a toast.
 */
package com.bravaro.onevpnfresh.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bravaro.onevpnfresh.Arrays.BaseURLArray;
import com.bravaro.onevpnfresh.Database.SqliteDataHelper;
import com.bravaro.onevpnfresh.Fragments.SettingsFragment;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.R;

import java.util.ArrayList;

/**
 * List adapter for stored base URLs; each row shows one URL and a button that deletes it.
 */
public class BaseURLAdapter extends ArrayAdapter<BaseURLArray> {

    /**
     * Row layout resource; both the base class and getView inflate with it, so it must contain
     * lbl_base_url and btn_remove_url.
     */
    private int listItemLayout;

    public BaseURLAdapter(Context context, int listItemLayout, ArrayList<BaseURLArray> baseUrl) {
        super(context, listItemLayout, baseUrl);
        this.listItemLayout = listItemLayout;
        // Replaces the shared database helper each time an adapter is built; the click handler
        // below reads it from Global rather than keeping its own reference.
        Global.database = new SqliteDataHelper(getContext());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final BaseURLArray item = getItem(position);
        final ViewHolder viewHolder;
        // Only a fresh row is inflated and looked up; a recycled row carries its ViewHolder in the
        // tag, so the Global.SetView styling runs once per inflated view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(listItemLayout, parent, false);
            viewHolder.lbl_base_url = (TextView) convertView.findViewById(R.id.lbl_base_url);
            Global.SetView(getContext(), viewHolder.lbl_base_url, false, false);
            viewHolder.btn_remove_url = (ImageButton) convertView.findViewById(R.id.btn_remove_url);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.lbl_base_url.setText(item.getBaseUrl());
        viewHolder.btn_remove_url.setTag(position);
        viewHolder.btn_remove_url.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion is by URL, so every stored copy of the same URL is handled
                        // the same way. The settings list is then rebuilt from the database.
                        Global.database.deleteDataUrl(item.getBaseUrl());
                        SettingsFragment.DisplayAndRemoveURLS(getContext());
                        Toast.makeText(getContext(), item.getBaseUrl(), Toast.LENGTH_SHORT).show();

                    }
                }
        );

        return convertView;
    }

    private static class ViewHolder {
        TextView lbl_base_url;
        ImageButton btn_remove_url;
    }
}
