/*
 * Adapts a list of badges to rows inflated from badge_single, each showing a name, a description
 * and an image loaded with Picasso. Acquired badges use the normal image URL and others use the
 * disabled one. Every position is reported as its own view type, so a view handed back for reuse
 * always comes from the same position. The inflated row is kept in a ViewCache stored in the
 * view's tag.
 */
package me.welretor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.welretor.R;
import me.welretor.api.model.Badge;
import me.welretor.image.Utils;

import org.apache.commons.lang3.StringUtils;

public class BadgesAdapter extends BaseAdapter {

    private Context context;

    private List<Badge> listStickers;
    private int mDensityBucket;

    public BadgesAdapter(Context context, List<Badge> listStickers) {
        this.context = context;
        this.listStickers = listStickers;
        mDensityBucket = Utils.getDensityBucket(context);
    }

    @Override
    public int getCount() {
        return listStickers.size();
    }

    @Override
    public Object getItem(int position) {
        return listStickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not badges.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives one type per position, with getViewTypeCount matching the item count; for 5 badges
        // the types are 0 to 4, so no row is reused for a different badge.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // An empty list still reports one type, since the adapter contract needs at least one.
        return Math.max(getCount(), 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        Badge sticker = (Badge) getItem(position);
        String stickerId = sticker.getId();
        ViewCache viewCache;
        if (convertView == null) {
            // inflate view
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.badge_single, parent, false);
            // The badge id is recorded only when the row is first inflated.
            viewCache = new ViewCache(convertView, stickerId);
            convertView.setTag(viewCache);
        } else {
            // view already defined, retrieve view holder
            viewCache = (ViewCache) convertView.getTag();
        }

        // view should now be available to populate
        ImageView stickerImage = (ImageView) viewCache.getView().findViewById(R.id.badge_image);
        TextView stickerName = (TextView) viewCache.getView().findViewById(R.id.badge_name);
        TextView stickerDescription = (TextView) viewCache.getView().findViewById(R.id.badge_description);

        stickerName.setText(sticker.getName());
        stickerDescription.setText(sticker.getDescription());

        String url;
        // isAcquired picks between the two URLs; a badge not yet earned shows its disabled image.
        if (sticker.isAcquired) {
            url = sticker.getImageUrl();
        } else {
            url = sticker.getDisabledImageUrl();
        }

        // A null or empty URL starts no load and leaves the ImageView as it was.
        if(!StringUtils.isEmpty(url)) {
            Picasso.with(context).load(url).fit().into(stickerImage);
        }
        return convertView;
    }

    /**
     * Holds the inflated row and the badge id it was made for; child views are still looked up on
     * every bind.
     */
    public class ViewCache {

        private String stickerId;
        private View view;

        public ViewCache(View view, String stickerId) {
            this.stickerId = stickerId;
            this.view = view;
        }

        public View getView() {
            return view;
        }

        public String getStickerId() {
            return stickerId;
        }
        public void setStickerId(String stickerId) {
            this.stickerId = stickerId;
        }
    }
}
