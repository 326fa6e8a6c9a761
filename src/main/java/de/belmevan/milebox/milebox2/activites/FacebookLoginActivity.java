/*
 * Starts the Facebook login as soon as it is created and reports the outcome only through the
 * activity result. onCreate initializes the SDK, creates a callback manager, registers a callback
 * with it and then requests the public_profile and email read permissions. The SDK's login screen
 * answers through onActivityResult, which hands the answer to the callback manager so that one of
 * the three callbacks runs and sets the result.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Logs in with Facebook and finishes: RESULT_OK with the access token in the "token" extra, or
 * RESULT_CANCELED without one when the user cancels or the login fails. Has no layout of its own.
 */
public class FacebookLoginActivity extends BaseActivity {

    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        // The callback is registered before the login request, so it is in place when the answer
        // comes back.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Intent data = new Intent();
                // Only the token string is passed on; the rest of the login result is dropped.
                data.putExtra("token", loginResult.getAccessToken().getToken());
                setResult(RESULT_OK, data);
                finishActivity();
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finishActivity();
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                setResult(RESULT_CANCELED);
                finishActivity();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the registered callback is never reached, no result is set and
        // the activity does not finish.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
