/*
 * Sends the app's JSON HTTP requests through one shared AsyncHttpClient and hands each reply to an
 * MGClientListener. Each request method first adds headers to that client (the auth token from
 * prefs when asked, a user agent and the locale code), then issues an asynchronous GET, POST, PUT
 * or DELETE and returns at once, the listener running later from the response handler. Headers
 * stay on the shared client until removeAllHeaders runs, and only some methods call it, before
 * sending or after the reply, so what a request carries depends on which calls came before it.
 */
package de.belmevan.milebox.milebox2.mgframework.api_client;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import de.belmevan.milebox.milebox2.MBApplication;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.interfaces.MGClientListener;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MGAPIJsonClient {

  /**
   * Created on first use by getClient and shared by every method, so its header set is state
   * common to all requests.
   */
  private static AsyncHttpClient client;

  private static AsyncHttpClient getClient() {
    if (client == null) {
      // Redirects are followed, cookies go to a persistent store bound to the app context so they
      // outlive the process, and the timeout is 20000 ms, 20 seconds.
      client = new AsyncHttpClient();
      client.setEnableRedirects(true);
      client.setCookieStore(new PersistentCookieStore(MBApplication.getAppContext()));
      client.setTimeout(20000);
    }
    return client;
  }

  public static void makePostRequest(String pUrl, JSONObject jsonObject, boolean addHeader,
                                     final MGClientListener pListener) {
    StringEntity entity = null;
    try {
      // If the charset is rejected, entity stays null and the POST is sent with no body;
      // jsonObject itself must not be null.
      entity = new StringEntity(jsonObject.toString(), "application/json", "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // With addHeader false, a token left on the client by an earlier call is still sent; for
    // example, makeGetRequest with true followed by this call with false carries mb-auth-token.
    if (addHeader) {
      getClient().addHeader("mb-auth-token", MGPrefsCacheManager.getInstance()
          .getStringFromCashe("auth_token", ""));
    }
    // User agent and locale are taken from the current activity on each call, so they follow
    // whichever screen is in front when the request is made.
    getClient().addHeader("User-Agent", MGUtils.getUserAgent(MBApplication.getInstance()
        .getCurrentActivity()));
    getClient().addHeader("language",
        MGUtils.getCurrentLocaleCode(MBApplication.getInstance().getCurrentActivity()));
    getClient().post(MBApplication.getAppContext(), pUrl, entity, "application/json",
        new JsonHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
            // A success status outside 200 to 299 reaches no listener method at all, so the caller
            // hears nothing.
            if (statusCode >= 200 && statusCode < 300) {
              pListener.onComplete(statusCode, headers, jsonObject);
            }
          }

          @Override
          public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                JSONObject errorResponse) {
            pListener.onFailure(statusCode, headers, throwable, errorResponse);
          }
        });
  }

  public static void makePostRequestClearHeader(String pUrl, JSONObject jsonObject, boolean addHeader,
                                                final MGClientListener pListener) {
    StringEntity entity = null;
    try {
      entity = new StringEntity(jsonObject.toString(), "application/json", "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // Clearing first drops whatever earlier calls left on the shared client, so this POST carries
    // only the headers added just below.
    getClient().removeAllHeaders();
    if (addHeader) {
      getClient().addHeader("mb-auth-token", MGPrefsCacheManager.getInstance()
          .getStringFromCashe("auth_token", ""));
    }
    getClient().addHeader("User-Agent", MGUtils.getUserAgent(MBApplication.getInstance()
        .getCurrentActivity()));
    getClient().addHeader("language",
        MGUtils.getCurrentLocaleCode(MBApplication.getInstance().getCurrentActivity()));
    getClient().post(MBApplication.getAppContext(), pUrl, entity, "application/json",
        new JsonHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
            if (statusCode >= 200 && statusCode < 300) {
              pListener.onComplete(statusCode, headers, jsonObject);
            }
          }

          @Override
          public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                JSONObject errorResponse) {
            pListener.onFailure(statusCode, headers, throwable, errorResponse);
          }
        });
  }

  public static void _makePostRequest(String pUrl, JSONObject jsonObject, boolean addHeader,
                                      final MGClientListener pListener) {
    StringEntity entity = null;
    try {
      entity = new StringEntity(jsonObject.toString(), "application/json", "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    if (addHeader) {
      getClient().addHeader("mb-auth-token", MGPrefsCacheManager.getInstance()
          .getStringFromCashe("auth_token", ""));
    }
    getClient().addHeader("User-Agent", MGUtils.getUserAgent(MBApplication.getInstance()
        .getCurrentActivity()));
    getClient().addHeader("language",
        MGUtils.getCurrentLocaleCode(MBApplication.getInstance().getCurrentActivity()));
    getClient().post(MBApplication.getAppContext(), pUrl, entity,
        "application/json", new JsonHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
            // Headers are cleared only on success; after a failure they stay for the next request.
            getClient().removeAllHeaders();
            if (statusCode >= 200 && statusCode < 300) {
              pListener.onComplete(statusCode, headers, jsonObject);
            }
          }

          @Override
          public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                JSONObject errorResponse) {
            pListener.onFailure(statusCode, headers, throwable, errorResponse);
          }
        });
  }

  public static void makeGetRequest(String pUrl, boolean addHeader, final MGClientListener pListener) {
    if (addHeader) {
      getClient().addHeader("mb-auth-token", MGPrefsCacheManager.getInstance()
          .getStringFromCashe("auth_token", ""));
    }
    getClient().addHeader("User-Agent", MGUtils.getUserAgent(MBApplication.getInstance()
        .getCurrentActivity()));
    getClient().addHeader("language",
        MGUtils.getCurrentLocaleCode(MBApplication.getInstance().getCurrentActivity()));
    // Headers are not cleared after this request, so a token added here stays for later calls.
    getClient().get(MBApplication.getAppContext(), pUrl, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        // Like the POST variants, every success status is passed to the listener.
        pListener.onComplete(statusCode, headers, jsonObject);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        pListener.onFailure(statusCode, headers, throwable, errorResponse);
      }
    });
  }

  public static void makeGetRequest(Activity pActivity, String pUrl,
                                    final MGClientListener pListener) {
    // Never adds the token itself, yet one left by an earlier call is still sent.
    getClient().addHeader("User-Agent", MGUtils.getUserAgent(MBApplication.getInstance()
        .getCurrentActivity()));
    getClient().addHeader("language",
        MGUtils.getCurrentLocaleCode(MBApplication.getInstance().getCurrentActivity()));
    // pActivity is passed as the request context instead of the app context, so cancelling
    // requests by that activity's context also covers this one.
    getClient().get(pActivity, pUrl, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        pListener.onComplete(statusCode, headers, jsonObject);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        pListener.onFailure(statusCode, headers, throwable, errorResponse);
      }
    });
  }

  /**
   * The auth token is added unconditionally, unlike the GET, POST and DELETE methods that take an
   * addHeader flag.
   */
  public static void makePutRequest(String pUrl, JSONObject jsonObject, final MGClientListener pListener) {
    StringEntity entity = null;
    try {
      entity = new StringEntity(jsonObject.toString(), "application/json", "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    getClient().addHeader("mb-auth-token", MGPrefsCacheManager.getInstance()
        .getStringFromCashe("auth_token", ""));
    getClient().addHeader("User-Agent", MGUtils.getUserAgent(MBApplication.getInstance()
        .getCurrentActivity()));
    getClient().addHeader("language",
        MGUtils.getCurrentLocaleCode(MBApplication.getInstance().getCurrentActivity()));
    getClient().put(MBApplication.getAppContext(), pUrl, entity, "application/json", new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        // Clears headers only on success; neither PUT method checks for 2xx, so any onSuccess
        // status is forwarded.
        getClient().removeAllHeaders();
        pListener.onComplete(statusCode, headers, jsonObject);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        pListener.onFailure(statusCode, headers, throwable, errorResponse);
      }
    });
  }

  public static void makePutRequest(String pUrl, final MGClientListener pListener) {
    getClient().addHeader("mb-auth-token", MGPrefsCacheManager.getInstance()
        .getStringFromCashe("auth_token", ""));
    getClient().addHeader("User-Agent", MGUtils.getUserAgent(MBApplication.getInstance()
        .getCurrentActivity()));
    getClient().addHeader("language",
        MGUtils.getCurrentLocaleCode(MBApplication.getInstance().getCurrentActivity()));
    // Passes null request params, so the PUT has no body; headers are not cleared afterward.
    getClient().put(MBApplication.getAppContext(), pUrl, null, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        pListener.onComplete(statusCode, headers, jsonObject);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        pListener.onFailure(statusCode, headers, throwable, errorResponse);
      }
    });
  }

  public static void makeDeleteRequest(String pUrl, boolean addHeader, final MGClientListener pListener) {
    if (addHeader) {
      getClient().addHeader("mb-auth-token", MGPrefsCacheManager.getInstance()
          .getStringFromCashe("auth_token", ""));
    }
    getClient().addHeader("User-Agent", MGUtils.getUserAgent(MBApplication.getInstance()
        .getCurrentActivity()));
    getClient().addHeader("language",
        MGUtils.getCurrentLocaleCode(MBApplication.getInstance().getCurrentActivity()));
    // Null means no extra per-request headers; the shared ones added above are sent.
    getClient().delete(MBApplication.getAppContext(), pUrl, null, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        // Cleared on both outcomes, making DELETE the only method that resets headers whatever the
        // reply.
        getClient().removeAllHeaders();
        pListener.onComplete(statusCode, headers, jsonObject);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        getClient().removeAllHeaders();
        pListener.onFailure(statusCode, headers, throwable, errorResponse);
      }
    });
  }

  public static void cancelAllRequests() {
    // False lets requests already running finish instead of interrupting them.
    getClient().cancelAllRequests(false);
  }

}
