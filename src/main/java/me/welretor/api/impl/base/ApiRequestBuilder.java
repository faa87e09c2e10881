/*
 * Collects the parts of an ApiRequest through chained setters, each returning this same builder.
 * build checks that a URL and a parser are present before constructing the request. Anything not
 * set keeps its default: no body, a null callback, USER_PASSWORD_TOKEN signing and the JSON
 * content type. method has no explicit default, so it stays the int zero unless setMethod is
 * called.
 */
package me.welretor.api.impl.base;

import android.support.annotation.StringDef;

import java.io.UnsupportedEncodingException;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.json.parsers.BaseParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.util.DDLog;

public class ApiRequestBuilder<V> {

    public static final String APPLICATION_JSON = "Application/Json";
    public static final String CONTENT_TYPE_JPEG = "image/jpeg";

    /* content types*/

    @StringDef({
            APPLICATION_JSON,
            CONTENT_TYPE_JPEG
    })
    public @interface ContentType {

    }

    private int method;
    private String url;
    private byte[] body = null;

    private SigningMethod signingMethod = SigningMethod.USER_PASSWORD_TOKEN;

    private BaseParser parser;

    private NetworkRequestCallBack<V> networkRequestCallBack = null;

    private String contentType = APPLICATION_JSON;
    private static final String CHARSET_NAME = "utf-8";

    public ApiRequestBuilder<V> setMethod( int method ) {
        this.method = method;
        return this;
    }

    public ApiRequestBuilder<V> setUrl( String url ) {
        this.url = url;
        return this;
    }

    public ApiRequestBuilder<V> setBody( byte[] body ) {
        this.body = body;
        return this;
    }

    /**
     * Encodes the text as UTF-8. If the charset lookup fails, the error is logged and body keeps
     * whatever value it had before. A null string throws NullPointerException from getBytes.
     */
    public ApiRequestBuilder<V> setBody( String body ) {

        try {
            this.body = body.getBytes( CHARSET_NAME );
        } catch ( UnsupportedEncodingException u ) {
            DDLog.e( DDLog.DEFAULT_TAG, "Unsupported Encoding while trying to get the bytes of " + body );
        }

        return this;
    }

    public ApiRequestBuilder<V> setSigningMethod( SigningMethod signingMethod ) {
        this.signingMethod = signingMethod;
        return this;
    }

    public ApiRequestBuilder<V> setNetworkRequestCallBack( NetworkRequestCallBack<V> networkRequestCallBack ) {
        this.networkRequestCallBack = networkRequestCallBack;
        return this;
    }

    public ApiRequestBuilder<V> setParser( BaseParser parser ) {
        this.parser = parser;
        return this;
    }

    public ApiRequestBuilder<V> setContentType( @ContentType String contentType ) {
        this.contentType = contentType;
        return this;
    }

    public ApiRequest<V> build() {

        // url and parser are the only required fields. A missing body or callback is passed on as
        // null.
        if( this.url == null || this.parser == null ) {
            throw new IllegalArgumentException( "Missing required parameters to build this request" );
        }

        return new ApiRequest<>( this.method, this.url, this.body, this.signingMethod, this.networkRequestCallBack, this.parser, this.contentType );
    }
}
