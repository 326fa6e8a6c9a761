/*
 * Callback contract for a request that ends with either a JSON body or an error.
 */
package de.belmevan.milebox.milebox2.mgframework.interfaces;

import org.apache.http.Header;
import org.json.JSONObject;

public interface MGClientListener {

    void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse);

    void onComplete(int statusCode, Header[] headers, JSONObject response);

}
