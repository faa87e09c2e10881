/*
 * Draws ExhibitorBooth markers for the clustering library. Single booths get a text-bubble icon
 * with the booth name. Clusters are drawn only when they hold at least MINIMUM_CLUSTER_SIZE
 * booths, or when two booths share exactly the same position.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.HashSet;
import java.util.Set;

import me.welretor.WelreTorApplication;

public class BoothRenderer extends DefaultClusterRenderer<ExhibitorBooth> {

    private Context mContext;
    private static final int MINIMUM_CLUSTER_SIZE = 5;
    private String mLinkedItemId;
    private IconGenerator mIconGenerator;

    public BoothRenderer(Context context, GoogleMap map, ClusterManager<ExhibitorBooth> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
        mIconGenerator = new IconGenerator(WelreTorApplication.getInstance());

    }

    @Override
    protected void onBeforeClusterItemRendered(ExhibitorBooth booth, MarkerOptions markerOptions) {
        // A booth without a name keeps the default marker icon.
        if (booth != null && booth.getBoothName() != null) {
            Bitmap bmp = mIconGenerator.makeIcon(booth.getBoothName());
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp));
        }
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        //cluster when there are at least 5 items, or when fewer items share a position
        boolean renderAsCluster = true;
        // Below the threshold, duplicate positions still force a cluster, since separate markers
        // would sit exactly on top of each other. Three booths where two share a LatLng return
        // true. Three distinct positions fall through to false, and so does an empty cluster.
        if (cluster.getSize() < MINIMUM_CLUSTER_SIZE) {
            Set<LatLng> latLngSet = new HashSet<LatLng>();
            for (Object item : cluster.getItems()) {
                // Items are cast to ExhibitorBooth, and equal LatLng values are found through the
                // HashSet.
                LatLng itemLatLng = ((ExhibitorBooth) item).getPosition();
                if (latLngSet.contains(itemLatLng)) {
                    return renderAsCluster;
                } else {
                    latLngSet.add(itemLatLng);
                }
            }
        }

        if (cluster.getSize() < MINIMUM_CLUSTER_SIZE) {
            renderAsCluster = false;
        }
        return renderAsCluster;
    }

    /**
     * The linked item id is only stored and returned here.
     */
    public String getLinkedItemId() {
        return mLinkedItemId;
    }

    public void setLinkedItemId(String mLinkedItemId) {
        this.mLinkedItemId = mLinkedItemId;
    }
}
