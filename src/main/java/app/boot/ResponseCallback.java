/*
 * Receives a response together with the Call that produced it.
 */
package app.boot;

import mtopsdk.network.domain.Response;

public interface ResponseCallback {

    void onResponse(Call call, Response response);

}
