package me.welretor.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A survey the user has yet to answer, as the "surveys to complete" feed card lists it: the
 * survey, the item it is about (if any) and the points it gives.
 */
public class SurveyToComplete implements Serializable {

    private static final long serialVersionUID = 1L;

    private String surveyId;
    private String surveyName;
    private String itemId;
    private String itemName;
    /**
     * A primitive, so it is 0 when the server sends no points.
     */
    private int surveyPoints;

    public String getSurveyId() {
        return surveyId;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public int getSurveyPoints() {
        return surveyPoints;
    }

    /**
     * The survey as a metric's metadata entry: {"surveyid": ..., "itemid": ...}.
     */
    public JSONObject getMetricJsonObject() {
        // JSONObject.put with a null value removes the key. A survey with no item therefore gives
        // only {"surveyid": ...}.
        JSONObject json = new JSONObject();
        try {
            json.put("surveyid", surveyId);
            json.put("itemid", itemId);
        } catch (JSONException e) {
            // put only throws for non-finite numbers
        }
        return json;
    }
}
