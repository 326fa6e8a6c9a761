package de.belmevan.milebox.milebox2.listeners;

import org.json.JSONObject;

/**
 * Callback for a request result, with a status code and JSON body.
 */
public interface IMBListener {

    /**
     *
     * @param CODE Status code
     * @param pResponse Response object
     */
    public void onComplete(int CODE, JSONObject pResponse);

    /**
     *
     * @param CODE Status code
     * @param pResponse Response object
     */
    public void onFailure(int CODE, JSONObject pResponse);
}
