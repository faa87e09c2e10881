package me.welretor.api.impl.json.parsers;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;

/**
 * Parses the v2 JSON envelope (UpperCamelCase names, ISO 8601 dates). Subclasses give the
 * envelope's full type, e.g. {@code new TypeToken<ApiResponse<List<User>>>(){}.getType()}.
 * It never returns null: an empty or unreadable body throws ResponseException.
 */
public abstract class BaseJsonParser<T> implements BaseParser<T> {

    /**
     * One shared instance for all parsers. Gson is thread-safe once built, and UPPER_CAMEL_CASE
     * maps field "errorCode" to "ErrorCode".
     */
    private static final Gson sGson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .create();

    protected <R> ApiResponse<R> parseJSONv2(InputStream stream, Type type) throws ResponseException {
        Reader reader = null;
        try {
            reader = new InputStreamReader(stream, "UTF-8");
            // Gson returns null for an empty body, which is turned into a ResponseException below.
            ApiResponse<R> response = sGson.fromJson(reader, type);
            if (response == null) {
                throw new ResponseException("Empty response");
            }
            return response;
        } catch (ResponseException e) {
            throw e;
        } catch (Exception e) {
            throw new ResponseException("Could not read the response: " + e.getMessage());
        } finally {
            // Closing the reader also closes the stream. A failed close is ignored because the
            // body has already been read.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * For replies that carry a list where the caller wants one object: keeps element 0 (null
     * for an empty list).
     */
    protected <R> ApiResponse<R> parseJSONFirstV2(InputStream stream, Type type) throws ResponseException {
        // type must describe ApiResponse<List<R>>. The element type R is not checked here.
        ApiResponse<List<R>> list = parseJSONv2(stream, type);
        R first = null;
        if (list.getValue() != null && !list.getValue().isEmpty()) {
            first = list.getValue().get(0);
        }
        // The other envelope fields are copied unchanged, so an empty or null list still reports
        // the server's success flag, with a null value.
        return new ApiResponse<R>(list.isSuccess(), list.getMessage(), list.getErrorCode(), first, list.getConfirmation());
    }
}
