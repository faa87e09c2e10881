/*
 * Sends lead-capture calls: fetching all leads, creating and updating one lead, and sending or
 * cancelling an information request for an item. Each method builds a V2 URL with the inherited
 * helpers and serializes a JSON body with Gson where one is needed. It then assembles an
 * ApiRequest with USER_PASSWORD_TOKEN signing and a lead-list parser, and calls execute. None of
 * the methods returns a value, so results reach the caller only through the supplied callback.
 * Every response is parsed as a list of leads, even for a single-lead update.
 */
package me.welretor.api.impl.base;

import com.android.volley.Request;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.LeadExclusionStratergy;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.model.v2.requests.RequestInformationRequest;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

public class LeadBaseService extends BaseService {

    public static final String LEADS_URL = "leadcapture/leads";
    /**
     * This instance field reads the static BASE_LEAD_SERVICE_URL declared below. That value is a
     * compile-time constant and is inlined, so the result is leadcapture/leads/%s.
     */
    private final String LEADS_BY_ID_URL = BASE_LEAD_SERVICE_URL + "/leads/%s";
    private static final String BASE_LEAD_SERVICE_URL = "leadcapture";
    /**
     * The %s placeholder receives the item id.
     */
    private static final String REQUEST_INFO_URL = "items/%s/leads";

    public void getAllLeads(NetworkRequestCallBack<List<Lead>> networkRequestCallBack ) {

        String actionUrl = createApiV2Url(LEADS_URL);
        // Adds modifiedSince from the sync time stored under the LEADS_URL key, if one has been
        // recorded.
        actionUrl = appendModifiedSince(actionUrl, LEADS_URL);

        ApiRequest<List<Lead>> request = new ApiRequestBuilder<List<Lead>>()
                .setMethod(Request.Method.GET)
                .setUrl(actionUrl)
                .setParser(createLeadListParser())
                .setSigningMethod(SigningMethod.USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .build();

        request.execute();
    }

    public void createLead(Lead lead, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {

        String actionUrl = createApiV2Url(LEADS_URL);

        // Keys use UPPER_CAMEL_CASE, and LeadExclusionStratergy removes from the body the Lead
        // fields it selects.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setExclusionStrategies(new LeadExclusionStratergy() )
                .create();

        String leadJSON = gson.toJson(lead, Lead.class);

        ApiRequest<List<Lead>> request = new ApiRequestBuilder<List<Lead>>()
                .setMethod(Request.Method.POST)
                .setBody(leadJSON)
                .setUrl(actionUrl)
                .setParser(createLeadListParser())
                .setSigningMethod(SigningMethod.USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .build();

        request.execute();
    }

    public void updateLead(Lead lead, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {

        // The lead id fills %s. For example, id 7 gives base +
        // "/leadcapture/leads/7?allowhtml=true&binaryVersion=" plus the version.
        String actionUrl = createApiV2Url(LEADS_BY_ID_URL, lead.getId());

        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setExclusionStrategies(new LeadExclusionStratergy() )
                .create();
        String leadJSON = gson.toJson(lead, Lead.class);

        ApiRequest<List<Lead>> request = new ApiRequestBuilder<List<Lead>>()
                .setMethod(Request.Method.PUT)
                .setBody(leadJSON)
                .setUrl(actionUrl)
                .setParser(createLeadListParser())
                .setSigningMethod(SigningMethod.USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .build();

        request.execute();
    }

    public void sendInformationRequest(String itemId, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
        String actionUrl = createApiV2Url(REQUEST_INFO_URL, itemId);

        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();
        RequestInformationRequest requestInfo = new RequestInformationRequest();
        // Notes is set to an empty string so that the field appears in the JSON, since Gson leaves
        // null fields out by default.
        requestInfo.setNotes("");
        String json = gson.toJson(requestInfo, RequestInformationRequest.class);

        ApiRequest<List<Lead>> request = new ApiRequestBuilder<List<Lead>>()
                .setMethod(Request.Method.POST)
                .setBody(json)
                .setUrl(actionUrl)
                .setParser(createLeadListParser())
                .setSigningMethod(SigningMethod.USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .build();

        request.execute();
    }

    public void cancelInformationRequest(String itemId, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
        // Targets the same URL as sendInformationRequest but sends DELETE with no body.
        String actionUrl = createApiV2Url(REQUEST_INFO_URL, itemId);

        ApiRequest<List<Lead>> request = new ApiRequestBuilder<List<Lead>>()
                .setMethod(Request.Method.DELETE)
                .setUrl(actionUrl)
                .setParser(createLeadListParser())
                .setSigningMethod(SigningMethod.USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .build();

        request.execute();
    }

	/*Util Methods*/

    public BaseJsonParser<List<Lead>> createLeadListParser() {
        // The anonymous TypeToken keeps List<Lead> at run time so that parseJSONv2 can build typed
        // Lead objects.
        return new BaseJsonParser<List<Lead>>() {

            @Override
            public ApiResponse<List<Lead>> parse(InputStream stream) throws ResponseException {
                Type type = new TypeToken<ApiResponse<List<Lead>>>(){}.getType();
                return parseJSONv2( stream, type );
            }
        };
    }
}
