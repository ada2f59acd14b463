/*
 * Converts a failed Retrofit response's error body with whatever converter the given Retrofit has
 * registered for the requested type.
 */
package de.bririlix.lib.rest;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Reads the body of a failed response.
 */
public final class RestErrorParser {

    private RestErrorParser() {
    }

    /**
     * The error body as the given type; null when there is none or it can't be read.
     */
    public static <T> T parseErrorBody(Retrofit retrofit, Response<?> response, Class<T> type) {
        ResponseBody body = response.errorBody();
        if (body == null) {
            return null;
        }
        try {
            // Empty annotations ask Retrofit for its plain converter for the type. Read or parse
            // failures give null, just like a missing body.
            return retrofit.<T>responseBodyConverter(type, new Annotation[0]).convert(body);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
