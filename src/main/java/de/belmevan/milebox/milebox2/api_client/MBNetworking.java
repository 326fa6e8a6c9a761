/*
 * Wraps the JSON calls of MGAPIJsonClient for POST, PUT, GET and DELETE and turns each client
 * callback into a call on an IMBListener. Most wrappers count a reply as success only when the
 * HTTP status lies in 200 to 299 and the integer "code" field of the body is 0. A 2xx reply with
 * any other code goes to onFailure with the body. Failure callbacks from the client are passed on
 * with their status and error body, which can be null. _makeGetRequest and makeDeleteRequest skip
 * the code check, and cancelAllRequest asks the client to cancel all requests.
 */
package de.belmevan.milebox.milebox2.api_client;

import android.app.Activity;
import android.util.Log;

import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.mgframework.api_client.MGAPIJsonClient;
import de.belmevan.milebox.milebox2.mgframework.interfaces.MGClientListener;

import java.net.HttpURLConnection;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields. Each call builds its own anonymous MGClientListener that captures pListener, so
 * calls need no order and share no state. pListener must be non-null when a callback arrives.
 */
public class MBNetworking {
    /**
     * The map becomes the JSON body with every value as a JSON string, so {points=5} is sent as
     * {"points":"5"}. Use the JSONObject overload when a value must be a number, a boolean or a
     * nested object.
     */
    public static void makePostRequest(String pUrl, Map<String, String> pParamsMap, boolean addHeader, final IMBListener pListener) {
        JSONObject jsonObject = new JSONObject(pParamsMap);

        // addHeader is passed through unchanged; which headers it adds is decided inside
        // MGAPIJsonClient.
        MGAPIJsonClient.makePostRequest(pUrl, jsonObject, addHeader, new MGClientListener() {
            @Override
            public void onComplete(int statusCode, Header[] headers, JSONObject response) {
                // HTTP_OK is 200 and HTTP_MULT_CHOICE is 300, so the test admits 200 to 299. A 201
                // reply goes on to the code check, while a status outside that range that reaches
                // onComplete leads to no listener call.
                if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    try {

                        // Success is also signalled inside the body. Status 200 with code 0
                        // reaches onComplete, while status 200 with code 70009
                        // (ERROR_INSUFFICIENT_BALANCE in MBConstants) reaches onFailure with the
                        // full body, so the listener can read the code from it.
                        int responseCode = response.getInt("code");
                        if (responseCode == 0) {
                            pListener.onComplete(statusCode, response);
                        } else {
                            pListener.onFailure(statusCode, response);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // errorResponse is null when the failure brought no JSON body, so the listener's
                // onFailure must accept a null response.
                if (errorResponse == null) {
                    pListener.onFailure(statusCode, null);
                } else {
                    pListener.onFailure(statusCode, errorResponse);
                }
            }
        });
    }

    /**
     * Handles the result the same way as the map-based makePostRequest. Only the client entry
     * point differs: MGAPIJsonClient.makePostRequestClearHeader decides how headers are set for
     * this request.
     */
    public static void makePostRequestClearHeader(String pUrl, Map<String, String> pParamsMap, boolean addHeader, final IMBListener pListener) {
        JSONObject jsonObject = new JSONObject(pParamsMap);

        MGAPIJsonClient.makePostRequestClearHeader(pUrl, jsonObject, addHeader, new MGClientListener() {
            @Override
            public void onComplete(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    try {

                        int responseCode = response.getInt("code");
                        if (responseCode == 0) {
                            pListener.onComplete(statusCode, response);
                        } else {
                            pListener.onFailure(statusCode, response);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse == null) {
                    pListener.onFailure(statusCode, null);
                } else {
                    pListener.onFailure(statusCode, errorResponse);
                }
            }
        });
    }

    /**
     * Takes a prepared JSONObject, for bodies the Map<String, String> form cannot express, such as
     * numeric values or nested objects.
     */
    public static void makePostRequest(String pUrl, JSONObject pJsonObject, boolean addHeader, final IMBListener pListener) {
        MGAPIJsonClient.makePostRequest(pUrl, pJsonObject, addHeader, new MGClientListener() {
            @Override
            public void onComplete(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    try {
                        int responseCode = response.getInt("code");
                        if (responseCode == 0) {
                            pListener.onComplete(statusCode, response);
                        } else {
                            pListener.onFailure(statusCode, response);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Passes the error body on as received, null included, with no logging.
                pListener.onFailure(statusCode, errorResponse);
            }
        });
    }

    /**
     * Handles the result the same way as the JSONObject overload above; the two differ only in the
     * client method they call, here MGAPIJsonClient._makePostRequest.
     */
    public static void _makePostRequest(String pUrl, JSONObject pJsonObject, boolean addHeader, final IMBListener pListener) {
        MGAPIJsonClient._makePostRequest(pUrl, pJsonObject, addHeader, new MGClientListener() {
            @Override
            public void onComplete(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    try {
                        int responseCode = response.getInt("code");
                        if (responseCode == 0) {
                            pListener.onComplete(statusCode, response);
                        } else {
                            pListener.onFailure(statusCode, response);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pListener.onFailure(statusCode, errorResponse);
            }
        });
    }

    /**
     * PUT with a map body, whose values become JSON strings as in makePostRequest. There is no
     * addHeader flag, so header handling is left to MGAPIJsonClient.makePutRequest.
     */
    public static void makePutRequest(String pUrl, Map<String, String> pParamsMap, final IMBListener pListener) {
        JSONObject jsonObject = new JSONObject(pParamsMap);

        MGAPIJsonClient.makePutRequest(pUrl, jsonObject, new MGClientListener() {
            @Override
            public void onComplete(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    try {
                        int responseCode = response.getInt("code");
                        if (responseCode == 0) {
                            pListener.onComplete(statusCode, response);
                        } else {
                            pListener.onFailure(statusCode, response);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Logs the error body under tag "MB", the same value as MBConstants.TAG, before
                // passing it on. The null check keeps toString from being called on a missing
                // body.
                if (errorResponse != null){
                    Log.e("MB", errorResponse.toString());
                }
                pListener.onFailure(statusCode, errorResponse);
            }
        });
    }

    /**
     * PUT without a body, for endpoints named by the URL alone. Success still needs a 2xx status
     * and code 0.
     */
    public static void makePutRequest(String pUrl, final IMBListener pListener) {

        MGAPIJsonClient.makePutRequest(pUrl, new MGClientListener() {
            @Override
            public void onComplete(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    try {
                        int responseCode = response.getInt("code");
                        if (responseCode == 0) {
                            pListener.onComplete(statusCode, response);
                        } else {
                            pListener.onFailure(statusCode, response);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pListener.onFailure(statusCode, errorResponse);
            }
        });
    }

    /**
     * GET through the addHeader variant of the client. onComplete fires only for a 2xx status with
     * code 0; any other code goes to onFailure with the body.
     */
    public static void makeGetRequest(String pUrl, Map<String, String> pParamsMap, boolean addHeader, final IMBListener pListener) {
        MGAPIJsonClient.makeGetRequest(pUrl, addHeader, new MGClientListener() {
            @Override
            public void onComplete(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    try {
                        int responseCode = response.getInt("code");
                        if (responseCode == 0) {
                            pListener.onComplete(statusCode, response);
                        } else {
                            pListener.onFailure(statusCode, response);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pListener.onFailure(statusCode, errorResponse);
            }
        });
    }

    /**
     * Passes an Activity to the client in place of the addHeader flag; result handling matches the
     * other GET wrappers.
     */
    public static void makeGetRequest(Activity pActivity, String pUrl, Map<String, String> pParamsMap, final IMBListener pListener) {
        MGAPIJsonClient.makeGetRequest(pActivity, pUrl, new MGClientListener() {
            @Override
            public void onComplete(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    try {
                        int responseCode = response.getInt("code");
                        if (responseCode == 0) {
                            pListener.onComplete(statusCode, response);
                        } else {
                            pListener.onFailure(statusCode, response);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pListener.onFailure(statusCode, errorResponse);
            }
        });
    }

    /**
     * Same as the map-taking GET but without the map parameter, and it also logs a non-null error
     * body under tag "MB" as makePutRequest does.
     */
    public static void makeGetRequest(String pUrl, boolean addHeader, final IMBListener pListener) {
        MGAPIJsonClient.makeGetRequest(pUrl, addHeader, new MGClientListener() {
            @Override
            public void onComplete(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    try {
                        int responseCode = response.getInt("code");
                        if (responseCode == 0) {
                            pListener.onComplete(statusCode, response);
                        } else {
                            pListener.onFailure(statusCode, response);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null){
                    Log.e("MB", errorResponse.toString());
                }
                pListener.onFailure(statusCode, errorResponse);
            }
        });
    }

    /**
     * Passes every client callback straight through, checking neither the status nor the body's
     * code. A reply with code 70001 therefore still arrives at onComplete, so callers of this
     * method must inspect code themselves.
     */
    public static void _makeGetRequest(String pUrl, boolean addHeader, final IMBListener pListener) {
        MGAPIJsonClient.makeGetRequest(pUrl, addHeader, new MGClientListener() {
            @Override
            public void onComplete(int statusCode, Header[] headers, JSONObject response) {
                pListener.onComplete(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pListener.onFailure(statusCode, errorResponse);
            }
        });
    }

    /**
     * Checks only the 2xx range, not the body's code, so any 2xx reply reaches onComplete whatever
     * its body holds, for example a 204 with no JSON.
     */
    public static void makeDeleteRequest(String pUrl, boolean addHeader, final IMBListener pListener) {
        MGAPIJsonClient.makeDeleteRequest(pUrl, addHeader, new MGClientListener() {
            @Override
            public void onComplete(int statusCode, Header[] headers, JSONObject response) {
                if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                    pListener.onComplete(statusCode, response);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pListener.onFailure(statusCode, errorResponse);
            }
        });
    }

    /**
     * Calls MGAPIJsonClient.cancelAllRequests; it is not tied to one URL or listener.
     */
    public static void cancelAllRequest() {
        MGAPIJsonClient.cancelAllRequests();
    }
}
