/*
 * Signs each outgoing Volley request just before HurlStack sends it. executeRequest reads the
 * request's SigningMethod, falling back to the user token, and builds a fresh signpost consumer
 * for it. It signs a lightweight SignableRequest that carries the method, URL and content type. It
 * then copies the resulting Authorization header into the headers passed to HurlStack.
 */
package me.welretor.api.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import me.welretor.api.SigningMethod;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.http.HttpRequest;

/**
 * Volley stack that signs every request (OAuth 1.0a, HMAC-SHA1, Authorization header) with the
 * consumer OAuthConsumerFactory builds for the request's SigningMethod.
 */
public class OAuthStack extends HurlStack {

    private static final String AUTHORIZATION = "Authorization";

    /**
     * The bundle id and secret are given to every consumer the factory builds, whatever the
     * signing method.
     */
    private final String mBundleId;
    private final String mBundleSecret;

    public OAuthStack(String bundleId, String bundleSecret) {
        mBundleId = bundleId;
        mBundleSecret = bundleSecret;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Requests that are not a NetworkRequester, or whose ApiRequest has no signing method, are
        // signed with the per-event user token.
        SigningMethod signingMethod = SigningMethod.USER_PASSWORD_TOKEN;
        if (request instanceof NetworkRequester && ((NetworkRequester) request).getApiRequest().signingMethod != null) {
            signingMethod = ((NetworkRequester) request).getApiRequest().signingMethod;
        }
        // A new consumer is built per request, so the stack keeps no signing state between calls.
        OAuthConsumer consumer = new OAuthConsumerFactory(signingMethod, mBundleId, mBundleSecret).create();

        SignableRequest signable = new SignableRequest(methodName(request.getMethod()), request.getUrl(),
                request.getBodyContentType());
        try {
            // Signing writes the Authorization header into signable, where it is read below.
            consumer.sign(signable);
        } catch (Exception e) {
            // Any signing exception is turned into Volley's AuthFailureError, the type
            // executeRequest may throw.
            throw new AuthFailureError("Could not sign the request: " + e.getMessage());
        }

        // A new map leaves the caller's additionalHeaders unchanged and accepts null.
        Map<String, String> headers = new HashMap<String, String>();
        if (additionalHeaders != null) {
            headers.putAll(additionalHeaders);
        }
        // Put last, so it replaces any Authorization header already in additionalHeaders.
        headers.put(AUTHORIZATION, signable.getHeader(AUTHORIZATION));
        return super.executeRequest(request, headers);
    }

    /**
     * Maps Volley's int method constants to the names signpost puts in the signature base string;
     * any value not listed, GET among them, yields GET.
     */
    static String methodName(int method) {
        switch (method) {
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.HEAD:
                return "HEAD";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            case Request.Method.PATCH:
                return "PATCH";
            default:
                return "GET";
        }
    }

    /**
     * What signpost signs: method, URL (with its query) and headers. The JSON body is not part of
     * an OAuth 1.0a signature, so no payload is offered.
     */
    private static class SignableRequest implements HttpRequest {
        private final String method;
        /**
         * Not final because signpost may rewrite the URL through setRequestUrl.
         */
        private String url;
        private final String contentType;
        private final Map<String, String> headers = new HashMap<String, String>();

        SignableRequest(String method, String url, String contentType) {
            this.method = method;
            this.url = url;
            this.contentType = contentType;
        }

        @Override
        public String getMethod() {
            return method;
        }

        @Override
        public String getRequestUrl() {
            return url;
        }

        @Override
        public void setRequestUrl(String url) {
            this.url = url;
        }

        @Override
        public void setHeader(String name, String value) {
            headers.put(name, value);
        }

        @Override
        public String getHeader(String name) {
            return headers.get(name);
        }

        @Override
        public Map<String, String> getAllHeaders() {
            return headers;
        }

        @Override
        public InputStream getMessagePayload() throws IOException {
            return null;
        }

        @Override
        public String getContentType() {
            return contentType;
        }

        @Override
        public Object unwrap() {
            // unwrap returns this object, as there is no underlying request to expose.
            return this;
        }
    }
}
