/*
 * Turns each API call into one blocking HTTP exchange. The public overloads only fill in the HTTP
 * method, encode a string body as UTF-8 and pick a default signing method, then all meet in
 * execute. execute builds, signs and sends the request, buffers the whole reply and closes the
 * connection, and only then hands the bytes to the caller's parser, so parsing never touches the
 * network. No state is kept between calls apart from the fixed timeout.
 */
package me.welretor.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.json.parsers.BaseParser;
import me.welretor.api.network.NetworkRequester;
import me.welretor.api.network.OAuthConsumerFactory;
import me.welretor.api.services.ResponseException;
import me.welretor.http.UploadProgressListener;
import me.welretor.image.Utils;

import oauth.signpost.OAuthConsumer;

/**
 * Synchronous transport for BaseService's doGet/doPost/doPut/doDelete: one signed
 * HttpURLConnection per call on the caller's thread. A reply with an HTTP error status becomes a
 * ResponseException with the server's message and code; a failed connection one with code 1000.
 */
public class RequestExecutor {

    /**
     * The same limit applies to connecting and to each read, so a slow reply can take longer in
     * total than this value.
     */
    private static final int TIME_OUT = NetworkRequester.TIME_OUT;

    public ApiResponse doPost(BaseParser parser, String url, byte[] data, String mimeType,
                              UploadProgressListener uploadProgressListener, SigningMethod signingMethod)
            throws ResponseException {
        return execute(parser, "POST", url, data, mimeType, signingMethod);
    }

    public ApiResponse doPost(BaseParser parser, String url, String data, String contentType) throws ResponseException {
        // Defaults to user token signing, as doPut and the one-argument doDelete also do.
        return doPost(parser, url, data, contentType, SigningMethod.USER_PASSWORD_TOKEN);
    }

    public ApiResponse doPost(BaseParser parser, String url, String data, String contentType,
                              SigningMethod signingMethod) throws ResponseException {
        return execute(parser, "POST", url, toBytes(data), contentType, signingMethod);
    }

    public ApiResponse doPut(BaseParser parser, String url, String data, String contentType) throws ResponseException {
        return execute(parser, "PUT", url, toBytes(data), contentType, SigningMethod.USER_PASSWORD_TOKEN);
    }

    public ApiResponse doGet(BaseParser parser, String url, SigningMethod signingMethod) throws ResponseException {
        return execute(parser, "GET", url, null, null, signingMethod);
    }

    public ApiResponse doGet(BaseParser parser, String url, SigningMethod signingMethod, String baseActionUrl)
            throws ResponseException {
        return doGet(parser, url, signingMethod);
    }

    public ApiResponse doDelete(BaseParser parser, String url) throws ResponseException {
        return doDelete(parser, url, SigningMethod.USER_PASSWORD_TOKEN);
    }

    public ApiResponse doDelete(BaseParser parser, String url, SigningMethod signingMethod) throws ResponseException {
        return execute(parser, "DELETE", url, null, null, signingMethod);
    }

    /**
     * Null stays null so execute sends no body; the catch covers UnsupportedEncodingException and
     * falls back to the platform charset.
     */
    private static byte[] toBytes(String data) {
        if (data == null) {
            return null;
        }
        try {
            return data.getBytes("UTF-8");
        } catch (IOException e) {
            return data.getBytes();
        }
    }

    private ApiResponse execute(BaseParser parser, String method, String url, byte[] body, String contentType,
                                SigningMethod signingMethod) throws ResponseException {
        WelreTorApplication app = WelreTorApplication.getInstance();
        HttpURLConnection connection = null;
        int status;
        byte[] reply;
        try {
            // MalformedURLException is an IOException, so a bad URL is reported with the
            // NO_NETWORK code just like a dropped connection.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            connection.setRequestProperty(NetworkRequester.X_DDAPI_VERSION, Utils.getAppVersion(app));
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            // A null signing method falls back to user token signing; the consumer is built afresh
            // for each call from the bundle id and secret held by StateManager.
            OAuthConsumer consumer = new OAuthConsumerFactory(signingMethod == null ? SigningMethod.USER_PASSWORD_TOKEN
                    : signingMethod, StateManager.getBundleId(app), StateManager.getBundleSecrete(app)).create();
            // Signing adds headers, so it must run after Content-Type is set and before the output
            // stream is opened; once the connection is connected, its headers can no longer be
            // changed.
            consumer.sign(connection);
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            status = connection.getResponseCode();
            // For status 400 and above getInputStream would throw, and that IOException would be
            // reported as no network, so the error stream is read instead; it may be null, which
            // readAll turns into an empty array.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            reply = readAll(in);
        } catch (IOException e) {
            // Timeouts, unreachable hosts and broken streams all arrive here as IOException and
            // all map to NO_NETWORK.
            throw new ResponseException(e.getMessage(), ResponseException.NO_NETWORK);
        } catch (Exception e) {
            // Other failures, such as a signing error, carry only their message.
            throw new ResponseException(e.getMessage());
        } finally {
            if (connection != null) {
                // Disconnecting before parsing works because the whole reply is already held in
                // memory.
                connection.disconnect();
            }
        }

        if (status >= 400) {
            ApiResponse error = null;
            try {
                // An error body in the server's envelope format supplies the real message and
                // code; anything else, an empty body included, makes the parser throw or return
                // null.
                error = parser.parse(new ByteArrayInputStream(reply));
            } catch (Exception ignored) {
                // the body is not an envelope: the HTTP status is reported instead
            }
            if (error != null) {
                throw new ResponseException(error.getMessage(), error.getErrorCode());
            }
            // Example: a 502 that comes with an HTML page ends here as ResponseException("HTTP
            // 502", 502).
            throw new ResponseException("HTTP " + status, status);
        }
        // Every status below 400 reaches the parser, including any redirect status that was not
        // followed.
        return parser.parse(new ByteArrayInputStream(reply));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // The stream is closed only after it has been read to the end; an exception during the
        // read leaves the cleanup to disconnect in execute.
        in.close();
        return out.toByteArray();
    }
}
