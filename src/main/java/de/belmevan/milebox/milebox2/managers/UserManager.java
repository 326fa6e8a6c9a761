/*
 * Keeps the current user's profile through a lazily created singleton. saveUserData sets an
 * in-memory User, mirrors it as JSON in the prefs cache and writes it to a file on a background
 * task; getUserData rebuilds the in-memory copy from that JSON when it is empty.
 * sendRegistrationToBackend reads the stored push token and PUTs it to the profile URL of that
 * user's uid. The logged-in flag is only read here, from a prefs boolean.
 */
package de.belmevan.milebox.milebox2.managers;

import android.os.AsyncTask;

import com.google.gson.Gson;

import de.belmevan.milebox.milebox2.MBApplication;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.listeners.IMBOkListener;
import de.belmevan.milebox.milebox2.mgframework.cache.MGFileCache;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.models.User;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

  private static UserManager instance;

  /**
   * Null until saveUserData runs or getUserData parses the cached JSON; once set, getUserData
   * returns it without rereading prefs.
   */
  private User mUser;

  private UserManager() {
  }

  public static UserManager getInstance() {
    if (instance == null) {
      instance = new UserManager();
    }
    return instance;
  }

  public boolean isUserLoggedIn() {
    return MGPrefsCacheManager.getInstance().getBooleanFromCashe("is_user_logged_in", false);
  }

  /**
   * The in-memory copy is updated at once and kept under "user_data" in the shape getUserData
   * reads after a restart, while the file write runs later on a background thread.
   */
  public void saveUserData(User pUser) {
    mUser = pUser;
    MGPrefsCacheManager.getInstance().putInCashe("user_data",
        "{\"data\":{\"profile\":" + new Gson().toJson(pUser) + "}}");
    new SaveUser().execute(pUser);
  }

  public User getUserData() {
    if (mUser == null) {
      String userJson = MGPrefsCacheManager.getInstance()
          .getStringFromCashe("user_data", null);
      if (userJson != null) {
        try {
          // Walks data.profile, the shape saveUserData writes; on a JSON error mUser stays null,
          // so null is returned and the next call tries again.
          mUser = MGJsonParser.parseJsonObject(new JSONObject(userJson),
              "data", "profile", User.class);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    return mUser;
  }

  private class SaveUser extends AsyncTask<User, Void, Void> {
    @Override
    protected Void doInBackground(User... params) {
      // Only the first User is written, to the file cache_user.
      User data = params[0];
      MGFileCache.saveObjectToFile(MBApplication.getInstance().getApplicationContext(),
          data, "cache_user");
      return null;
    }
  }

  /*
  sends GCM access token to backend
   */
  public void sendRegistrationToBackend(final IMBOkListener listener) {
    String token = MGPrefsCacheManager.getInstance().getStringFromCashe("gsm_token", "");
    HashMap<String, String> params = new HashMap<>();
    // Starts empty rather than null, so with no stored user the PUT still goes out, to the profile
    // URL ending in a slash; the request is skipped only when a stored user has a null uid.
    String uid = "";

    if (getInstance().getUserData() != null) {
      uid = getInstance().getUserData().getUid();
    }

    System.out.println("token=" + token);

    if (uid != null) {
      params.put("gcm_token", token);

      MBNetworking.makePutRequest(Utils.getRequestUrl("profile") + "/" + uid, params, new IMBListener() {
        @Override
        public void onComplete(int pStatusCode, JSONObject pJsonObject) {
          // The listener gets onOk on failure as well, so callers cannot tell the outcomes apart;
          // a null listener is allowed.
          if (listener != null) {
            listener.onOk();
          }
        }

        @Override
        public void onFailure(int pStatusCode, JSONObject pError) {
          if (listener != null) {
            listener.onOk();
          }
        }
      });
    }
  }
}
