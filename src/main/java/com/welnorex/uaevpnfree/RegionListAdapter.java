/*
 * ArrayAdapter that shows each region string as a row with its name and a flag image loaded by
 * Picasso. A row is inflated from region_list_item only when none is recycled, and its views are
 * reached through a ViewHolder stored in the view's tag.
 */
package com.welnorex.uaevpnfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class RegionListAdapter extends ArrayAdapter<String> {

    /**
     * The same array is passed to super, so getView can index it by position directly.
     */
    private String[] regions;
    private Context context;

    RegionListAdapter(String[] regionsArr, Context ctx) {
        super(ctx, R.layout.region_list_item, regionsArr);
        this.context = ctx;
        this.regions = regionsArr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.region_list_item, parent, false);
            viewHolder.regionName = convertView.findViewById(R.id.region_name);
            viewHolder.regionImage = convertView.findViewById(R.id.region_icon);

            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.regionName.setText(regions[position]);
        // The flag file is named after the region string unchanged. flag_default is shown while
        // loading and on failure. Picasso cancels any earlier request for the same recycled
        // ImageView.
        Picasso.get().load("https://content.weltadex.com/Flags/" + regions[position] + ".png")
                .placeholder(R.drawable.flag_default).error(R.drawable.flag_default).into(viewHolder.regionImage);

        return convertView;
    }

    private static class ViewHolder {
        TextView regionName;
        ImageView regionImage;
    }
}
