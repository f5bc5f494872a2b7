package com.evriria.tictactoe.networkgame.api.response;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * Error body of a failed call; errorCode is an ApiErrorCode ordinal.
 */
public class ErrorResponse {

    /**
     * Stays 0 when the body lacks the field, which reads the same as ordinal 0.
     */
    public int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Reads the error body of a failed call; null when it has none or it is no error response.
     */
    public static ErrorResponse from(HttpException e) {
        ResponseBody body = e.response() == null ? null : e.response().errorBody();
        if (body == null) return null;
        try {
            // string() consumes the body, so it can be read once only; an empty body makes Gson
            // return null.
            return new Gson().fromJson(body.string(), ErrorResponse.class);
        } catch (IOException | JsonParseException ex) {
            return null;
        }
    }
}
