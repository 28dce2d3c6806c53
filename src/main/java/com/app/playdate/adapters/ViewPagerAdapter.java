/*
 * Pager over a user's media list. Each page inflates item_view_pager, loads its picture with
 * Glide, and is removed from the container when the pager destroys it. The inflated view itself is
 * the page key, which is why isViewFromObject compares by identity. A null list gives zero pages.
 */
package com.app.playdate.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.playdate.R;
import com.app.playdate.utility.FullScreenVideoView;
import com.app.playdate.ws.ResponseObject.User_Media;
import com.app.playdate.ws.WebConstants;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<User_Media> arrayList;

    public ViewPagerAdapter(Context context, ArrayList<User_Media> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    // Images show full size; a video shows its thumbnail and plays in FullScreenVideoView on tap.
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_pager, container, false);
        ImageView img = view.findViewById(R.id.img);
        final User_Media media = arrayList.get(position);
        // Any type other than "Image", in any letter case, is handled as a video.
        if (media.getMedia_type().equalsIgnoreCase("Image")) {
            Glide.with(context).load(WebConstants.URL_IMAGE_PATH + media.getMedia_name()).into(img);
        } else {
            // The thumbnail loads from the thumb path, while the video plays from the image path
            // with the media name.
            Glide.with(context).load(WebConstants.URL_THUMB_PATH + media.getThumbnail_image()).into(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, FullScreenVideoView.class)
                            .putExtra("isVideo", true).putExtra("URL", WebConstants.URL_IMAGE_PATH + media.getMedia_name()));
                }
            });
        }
        // The adapter must add the page to the container itself; the pager does not do it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
