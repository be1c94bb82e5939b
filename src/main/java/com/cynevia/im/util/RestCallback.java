/*
 * Adapts a Retrofit Callback to the app's ServerConnectionListener and tags every outcome with the
 * request code given at construction, so one listener can tell several calls apart. Success passes
 * on the response body with the response headers. Failure builds a new ServerResponse carrying
 * only the request code and the error message.
 */
package com.cynevia.im.util;

import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.model.ChatMsgModels.TextMsg;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RestCallback<T> implements Callback {

    private ServerConnectionListener listener;
    private int requestCode;
    private TextMsg textMsg=null;


    public RestCallback(ServerConnectionListener listener, int requestCode) {
        this.listener = listener;
        this.requestCode = requestCode;
    }

    public RestCallback(ServerConnectionListener listener, int requestCode,TextMsg msg) {
        this.listener = listener;
        this.requestCode = requestCode;
        this.textMsg=msg;
    }

    @Override
    public void success(Object o, Response response) {
        // The body must be a ServerResponse or a subclass of it; any other type throws
        // ClassCastException here.
        ServerResponse serverResponse = (ServerResponse) o;
        serverResponse.setRequestCode(this.requestCode);
        serverResponse.setHeaderList(response.getHeaders());
        // A null listener is allowed, and the result is then dropped.
        if(listener!=null){
            listener.onSuccess(serverResponse);
        }
    }


    @Override
    public void failure(RetrofitError error) {
        ServerResponse response=new ServerResponse();
        response.setRequestCode(this.requestCode);
        response.setMessage(error.getMessage());
        if(listener!=null){
            listener.onFailure(response);
        }

    }
}
