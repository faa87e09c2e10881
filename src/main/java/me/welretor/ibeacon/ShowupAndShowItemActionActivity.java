/*
 * A screenless activity, reached through createIntent, that records a show-up for an item and then
 * opens that item. onCreate sends the show-up request, routes straight to the item's page and
 * finishes. The response callback, which may arrive after finish, marks the item as shown up in
 * the user cache.
 */
package me.welretor.ibeacon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.v2.Showup;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.UserContextCacheImpl;

public class ShowupAndShowItemActionActivity extends Activity{
    public static final String ITEM_ID = "notificationitemid";

    public static Intent createIntent(Context context, String itemId) {
        Intent startIntent = new Intent(context, ShowupAndShowItemActionActivity.class);
        startIntent.putExtra(ITEM_ID, itemId);
        return  startIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the item id extra that createIntent puts in.
        String itemId = getIntent().getExtras().getString(ITEM_ID);

        ServerApi.createShowup(itemId, new NetworkRequestCallBack<Showup>() {
            @Override
            protected void handleResponse(ApiResponse<Showup> response) {
                UserContextCacheImpl.getInstance().storeShowup(itemId);
            }
        });

        startActivity(RouteHelper.getIntentFromRoute("dd://item/" + itemId, this, null));
        finish();
    }
}
