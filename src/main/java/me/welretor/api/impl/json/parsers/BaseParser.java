package me.welretor.api.impl.json.parsers;

import java.io.InputStream;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;

/**
 * Reads a reply body into the ApiResponse envelope.
 */
public interface BaseParser<T> {

    /**
     * The BaseJsonParser helpers throw ResponseException rather than return null.
     */
    ApiResponse<T> parse(InputStream stream) throws ResponseException;
}
