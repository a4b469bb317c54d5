/*
 * Binds server entries to list rows showing a flag image, country name, ping time and a favourite
 * toggle. Each row reuses its views through a ViewHolder kept in the row's tag, and all binding
 * runs inside one try block whose errors are only logged. Tapping a row records the server id in a
 * static field and in preferences, then switches to HomeFragment. Tapping the star changes the
 * favourite state in Global.database, which the constructor replaces with a new SqliteDataHelper.
 * ServersFragment then redraws its all, favourite and recent lists and resizes them.
 */
package com.bravaro.onevpnfresh.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravaro.onevpnfresh.Arrays.ServerlistArray;
import com.bravaro.onevpnfresh.Database.SqliteDataHelper;
import com.bravaro.onevpnfresh.Fragments.HomeFragment;
import com.bravaro.onevpnfresh.Fragments.ServersFragment;
import com.bravaro.onevpnfresh.GerneralClasses.Global;
import com.bravaro.onevpnfresh.GerneralClasses.PreferencesHandler;
import com.bravaro.onevpnfresh.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ServerlistAdapter extends ArrayAdapter<ServerlistArray> {

    /**
     * Id of the last server tapped in any row; being static, it is shared across adapter instances
     * until the next tap overwrites it.
     */
    public static String server_id;

    private int listItemLayout;
    public ServerlistAdapter(Context context, int listItemLayout, ArrayList<ServerlistArray> arrayServerlist) {
        super(context, listItemLayout, arrayServerlist);
        this.listItemLayout = listItemLayout;
        // Each new adapter installs a fresh helper as the shared Global.database used by both
        // click handlers.
        Global.database = new SqliteDataHelper(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ServerlistArray item = getItem(position);
        final ViewHolder viewHolder;
        // Views are inflated and found only for a new row; a recycled row returns its holder from
        // the tag, so the Global.SetView styling runs once per inflated view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(listItemLayout, parent, false);
            viewHolder.container_click = (RelativeLayout) convertView.findViewById(R.id.container_click);
            viewHolder.lbl_server_name = (TextView) convertView.findViewById(R.id.lbl_server_name);
            Global.SetView(getContext(),viewHolder.lbl_server_name,false,false);
            viewHolder.img_server_flag = (ImageView) convertView.findViewById(R.id.img_server_flag);
            viewHolder.lbl_ping_time = (TextView) convertView.findViewById(R.id.lbl_ping_time);
            Global.SetView(getContext(),viewHolder.lbl_ping_time,false,false);
            viewHolder.btn_fav_server = (ImageButton) convertView.findViewById(R.id.btn_fav_server);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // The flag URL is the base path, then the ISO code, then ".png": iso "de" gives
            // flag_image_FilePath + "de.png". The placeholder shows until the image is loaded.
            Picasso.with(getContext())
                    .load(Global.flag_image_FilePath + item.getIso() + ".png")
                    .placeholder(R.drawable.image_not_found)
                    .into(viewHolder.img_server_flag);

            viewHolder.lbl_server_name.setText(item.getCountry());

            // The literal "ping required" is shown as is; any other value gets a unit, so "45" is
            // shown as "45ms". A null ping throws and ends binding in the catch below.
            if (item.getPing().equals("ping required")){
                viewHolder.lbl_ping_time.setText(item.getPing());
            } else {
                viewHolder.lbl_ping_time.setText(item.getPing()+"ms");
            }

            // Only "1" and "0" set the star icon; any other value leaves whatever image the view
            // already had.
            if (item.getFav().equals("1")){
                viewHolder.btn_fav_server.setImageResource(R.drawable.fav_selected);
            }
            if (item.getFav().equals("0")){
                viewHolder.btn_fav_server.setImageResource(R.drawable.fav_unselect);
            }

            viewHolder.container_click.setTag(position);
            viewHolder.container_click.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id is stored in both the static field and preferences before
                            // changeFragment is called, so both already hold it when the new
                            // HomeFragment is created.
                            Global.HideKeyBoard(getContext(),v);
                            server_id = item.getServer_id();
                            PreferencesHandler preferencesHandler = new PreferencesHandler(getContext());
                            preferencesHandler.setServerId(item.getServer_id());

                            Global.changeFragment(getContext(), new HomeFragment());

                        }
                    }
            );

            viewHolder.btn_fav_server.setTag(position);
            viewHolder.btn_fav_server.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PreferencesHandler preferencesHandler = new PreferencesHandler(getContext());
                            // A flag of "1" is taken to mean the server is already a favourite, so
                            // it is stored with "0","0" and the lists are redrawn from the
                            // database.
                            if (item.getFlag().equals("1")){

                                Global.database.updateFavOrNotServer(item.getServer_id(),"0","0");

                                // Favourites are counted for the current protocol and purpose
                                // only. When none remain, the favourite section is hidden and only
                                // the all-servers list is resized; otherwise both lists are
                                // rebuilt and the favourite list is resized.
                                int server_fav_count = Global.database.getDataServerlistFavCount(preferencesHandler.getCurrentProtocol(),preferencesHandler.getCurrentPurpose());
                                if (server_fav_count == 0){
                                    ServersFragment.favourite_servers_container.setVisibility(View.GONE);
                                    ServersFragment.DisplayAllServers(getContext());
                                    ServersFragment.setListViewHeightBasedOnChildren(ServersFragment.all_servers_list);
                                } else {
                                    ServersFragment.DisplayAllServers(getContext());
                                    ServersFragment.DisplayFavouriteServers(getContext());
                                    ServersFragment.setListViewHeightBasedOnChildren(ServersFragment.favourite_servers_list);
                                }
                                // The recent section is handled the same way: it is hidden when
                                // its count for the current protocol and purpose is zero.
                                int server_recent_count = Global.database.getDataServerlistRecentCount(preferencesHandler.getCurrentProtocol(),preferencesHandler.getCurrentPurpose());
                                if (server_recent_count == 0){
                                    ServersFragment.recent_servers_container.setVisibility(View.GONE);
                                    ServersFragment.DisplayAllServers(getContext());
                                    ServersFragment.setListViewHeightBasedOnChildren(ServersFragment.all_servers_list);
                                } else {
                                    ServersFragment.DisplayAllServers(getContext());
                                    ServersFragment.DisplayRecentServers(getContext());
                                    ServersFragment.setListViewHeightBasedOnChildren(ServersFragment.recent_servers_list);
                                }
                            } else {
                                int server_fav_count = Global.database.getDataServerlistFavCount(preferencesHandler.getCurrentProtocol(),preferencesHandler.getCurrentPurpose());
                                // At most three favourites are allowed per protocol and purpose.
                                // With 2 already stored the update runs and makes 3; with 3 the
                                // only effect is the max-favourite toast.
                                if (server_fav_count < 3){
                                    Global.database.updateFavOrNotServer(item.getServer_id(),"1","1");
                                    // The count is read again after the update to decide whether
                                    // the favourite section is hidden or rebuilt and resized.
                                    if (Global.database.getDataServerlistFavCount(preferencesHandler.getCurrentProtocol(),preferencesHandler.getCurrentPurpose()) == 0){
                                        ServersFragment.favourite_servers_container.setVisibility(View.GONE);
                                        ServersFragment.DisplayAllServers(getContext());
                                        ServersFragment.setListViewHeightBasedOnChildren(ServersFragment.all_servers_list);
                                    } else {
                                        ServersFragment.DisplayFavouriteServers(getContext());
                                        ServersFragment.setListViewHeightBasedOnChildren(ServersFragment.favourite_servers_list);
                                        ServersFragment.DisplayAllServers(getContext());
                                    }
                                    int server_recent_count = Global.database.getDataServerlistRecentCount(preferencesHandler.getCurrentProtocol(),preferencesHandler.getCurrentPurpose());
                                    if (server_recent_count == 0){
                                        ServersFragment.recent_servers_container.setVisibility(View.GONE);
                                        ServersFragment.DisplayAllServers(getContext());
                                        ServersFragment.setListViewHeightBasedOnChildren(ServersFragment.all_servers_list);
                                    } else {
                                        ServersFragment.DisplayRecentServers(getContext());
                                        ServersFragment.setListViewHeightBasedOnChildren(ServersFragment.recent_servers_list);
                                    }
                                    // The all-servers list is rebuilt once more at the end, after
                                    // the favourite and recent lists have been redrawn.
                                    ServersFragment.DisplayAllServers(getContext());
                                } else {
                                    Toast.makeText(getContext(), R.string.lbl_max_fav_server, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
            );
        } catch (Exception ex){
            // Any exception while binding is logged with its message, or "null" if it has none.
            // The partly bound view is still returned, so the list keeps a row.
            Log.e("view_holder_error", String.valueOf(ex.getMessage()));
        }
        return convertView;
    }

    /**
     * Holder cached in each row's tag so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        private ImageView img_server_flag;
        private TextView lbl_server_name;
        private TextView lbl_ping_time;
        private ImageButton btn_fav_server;
        private RelativeLayout container_click;
    }
}
