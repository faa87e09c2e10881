/*
 * Sends one offline lead to the server and reports the result to a TaskCallback, passing the same
 * lead back as the request object so the caller knows which lead finished.
 */
package me.welretor.util.offline;

import java.util.List;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class LeadTask {
    private final Lead lead;

    public LeadTask(Lead lead) {
        this.lead = lead;
    }

    public void execute(final TaskCallback taskCallback){
       // A lead with a non-blank server id is updated on the server; one without an id is created
       // there.
       if(StringUtils.isNotBlank(lead.getId())){
            ServerApi.updateLead(lead, new LeadNetWorkCallBack(taskCallback, lead));
        }else{
            ServerApi.createLead(lead, new LeadNetWorkCallBack(taskCallback, lead));
        }
    }

    static class LeadNetWorkCallBack extends NetworkRequestCallBack<List<Lead>> {
        private TaskCallback sTaskCallback;
        private Lead sLead;

        LeadNetWorkCallBack(TaskCallback taskCallback, Lead lead) {
            sTaskCallback = taskCallback;
            sLead = lead;
        }

        /**
         * The response value is handed over as it is, so the callback receives the list of leads.
         */
        @Override
        protected void handleResponse(ApiResponse<List<Lead>> response) {
            sTaskCallback.onSuccess(response.getValue(), sLead);
        }

        /**
         * Server errors and a missing network both go to onTaskFailed; the caller tells them apart
         * by the exception's error code.
         */
        @Override
        protected void handleServerError(ResponseException exception) {
            super.handleServerError(exception);
            DDLog.e("CacheBound", "Execute Lead" , exception);
            sTaskCallback.onTaskFailed(exception, sLead);
        }
        @Override protected void handleNoNetwork(ResponseException exception) {
            super.handleNoNetwork(exception);
            sTaskCallback.onTaskFailed(exception, sLead);
        }
    }

}
