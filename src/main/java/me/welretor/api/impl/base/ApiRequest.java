/*
 * Holds everything needed to send one network call: the HTTP method code, URL, raw body bytes,
 * signing method, response parser, callback and content type. The constructor stores these values
 * and then has the application inject the event queue manager. execute wraps the request in a
 * NetworkRequester and adds it to the queue under its URL.
 */
package me.welretor.api.impl.base;

import java.io.Serializable;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.api.SigningMethod;
import me.welretor.api.impl.json.parsers.BaseParser;
import me.welretor.api.network.EventQueueManager;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.NetworkRequester;

public class ApiRequest<V> implements Serializable {

    @Inject
    EventQueueManager eventQueueManager;

    public int method;
    public String url;
    public byte[] body;
    public SigningMethod signingMethod;

    public BaseParser baseJsonParser;

    public NetworkRequestCallBack networkRequestCallBack;

    public String contentType;

    public ApiRequest(int method, String url, byte[] body, SigningMethod signingMethod,
                      NetworkRequestCallBack<V> networkRequestCallBack, BaseParser baseJsonParser,
                      String contentType) {

        this.method = method;
        this.url = url;
        this.body = body;
        this.signingMethod = signingMethod;
        this.baseJsonParser = baseJsonParser;
        this.networkRequestCallBack = networkRequestCallBack;
        this.contentType = contentType;

        // Injection runs after every field is set, and execute depends on eventQueueManager having
        // been filled here.
        WelreTorApplication.getInstance().inject(this);
    }

    public void execute() {

        NetworkRequester request = new NetworkRequester( this );

        eventQueueManager.addToRequestQueue( request, this.url );
    }

}
