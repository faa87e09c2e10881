/*
 * Relays a tapped beacon notification. createIntent stores the route, message id, message type and
 * beacon info as string extras. onCreate reads them back, records a user-action metric, starts the
 * activity built from the route and finishes itself, so this activity shows no screen of its own.
 */
package me.welretor.ibeacon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.analytics.Metric;
import me.welretor.api.impl.util.RouteHelper;

public class BeaconMessageActionActivity extends Activity {

    public static final String ROUTE_KEY = "routeKey";
    public static final String MESSAGE_ID_KEY = "messageIdKey";
    public static final String MESSAGE_TYPE_KEY = "messageTypeKey";
    public static final String BEACON_INFO_ARRAY = "beaconInfoKey";

    public static Intent createIntent(Context context, String route, String messageId, String messageType, String beaconInfoArray) {
        Intent result = new Intent(context, BeaconMessageActionActivity.class);
        result.putExtra(ROUTE_KEY, route);
        result.putExtra(MESSAGE_ID_KEY, messageId);
        result.putExtra(MESSAGE_TYPE_KEY, messageType);
        result.putExtra(BEACON_INFO_ARRAY, beaconInfoArray);

        return result;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // getExtras() is non-null for intents from createIntent, which always puts four extras
        // even when some values are null.
        String route = this.getIntent().getExtras().getString(ROUTE_KEY);
        String messageId = this.getIntent().getExtras().getString(MESSAGE_ID_KEY);
        String messageType = this.getIntent().getExtras().getString(MESSAGE_TYPE_KEY);
        String beaconInfoArray = this.getIntent().getExtras().getString(BEACON_INFO_ARRAY);

		trackAction(messageId, messageType, beaconInfoArray);
		
        Intent intent = RouteHelper.getIntentFromRoute(route, this, null);
        startActivity(intent);
        // Finishing right after startActivity keeps this activity off the back stack.
        this.finish();
	}

    /**
     * Logs the tap under identifier "beacon" with the same message id, type and beacon info that
     * came in as extras.
     */
    private void trackAction(String messageId, String messageType, String beaconInfoArray) {
        Metric.Builder.create()
                    .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                    .setIdentifier("beacon")
                    .addMetadata("identifier", "beaconnotification")
                    .addMetadata("messageid", messageId)
                    .addMetadata("type", messageType)
                    .addMetadata("beacon",beaconInfoArray)
                    .track();
    }
}
