package me.welretor.api.impl.base;

import me.welretor.api.RequestExecutor;

/**
 * A service gets the API's base URLs and the synchronous executor from ServerApi.
 */
public interface IBaseService {

    void setServiceInfo(ServiceInfo serviceInfo);

    /**
     * The executor is synchronous, so service calls block the calling thread.
     */
    void setRequestsExecutor(RequestExecutor requestsExecutor);
}
