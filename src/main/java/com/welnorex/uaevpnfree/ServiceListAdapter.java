/*
 * Same recycled-row pattern as the region list, reusing the region_list_item layout and its ids.
 * Each row shows the service name and a remote image whose file name comes from
 * UtilMethods.getServiceImgName rather than from the raw service string.
 */
package com.welnorex.uaevpnfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltadex.common.util.UtilMethods;
import com.squareup.picasso.Picasso;

public class ServiceListAdapter extends ArrayAdapter<String> {
    private String[] services;
    private Context context;

    ServiceListAdapter(String[] servicesArr, Context ctx) {
        super(ctx, R.layout.region_list_item, servicesArr);
        this.context = ctx;
        this.services = servicesArr;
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

        // The array passed to super is read directly by position.
        String service = services[position];
        viewHolder.regionName.setText(service);
        // The image name is derived from the service string, so rows can differ in text while
        // sharing an image.
        String serviceImgName = UtilMethods.getServiceImgName(service);
        String imageUrl = "https://content.weltadex.com/services/" + serviceImgName + ".png";
        // flag_default stands in while loading and whenever the image fails to load.
        Picasso.get().load(imageUrl).placeholder(R.drawable.flag_default)
                .error(R.drawable.flag_default).into(viewHolder.regionImage);

        return convertView;
    }

    private static class ViewHolder {
        TextView regionName;
        ImageView regionImage;
    }
}
