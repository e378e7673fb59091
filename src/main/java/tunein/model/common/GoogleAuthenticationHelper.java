/*
 * Signs a user in through the Google Play services Plus API, fetches an OAuth token for that
 * account, and reports the outcome to an IThirdPartyConnectListener. signIn or connect stores the
 * listener and builds a new GoogleApiClient. Once connected, handleApiConnected reads the current
 * person's id, display name and account name. getAuthToken then runs loadAuthToken on an
 * AsyncTask, and reportSuccess passes the id and token to the listener. A connection failure may
 * first go to a resolution activity or an error dialog, whose result the hosting activity must
 * forward to onActivityResult so it can reconnect.
 */
package tunein.model.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

import tunein.authentication.AuthenticationHelper;
import tunein.authentication.IAuthenticationHelperListener;
import tunein.authentication.IThirdPartyConnectListener;
import tunein.log.LogHelper;

public class GoogleAuthenticationHelper implements IThirdPartyAuthenticationHelper
{
    private static final String LOG_TAG = LogHelper.getTag(GoogleAuthenticationHelper.class);
    /**
     * Request codes that onActivityResult treats as its own: 13 for connection-error resolution,
     * 17 for the token consent screen started by loadAuthToken.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 13;
    private static final int REQUEST_CODE_TOKEN_AUTH = 17;

    private FragmentActivity mActivity;
    private String mAccountName;
    /**
     * Set true each time a client is built, and cleared when a resolution activity returns without
     * RESULT_OK, so the next failure on that client goes straight to the listener instead of
     * prompting again.
     */
    private boolean mTryResolvingErrors;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Listener for the current attempt; each signIn or connect call replaces it, so only the
     * latest caller hears the outcome.
     */
    private IThirdPartyConnectListener mCurrentThirdPartyConnectListener;
    private String mId;
    private String mDisplayName;
    private String mAuthToken;
    /**
     * Credential of the last build, kept so onActivityResult can rebuild a client for the same
     * account.
     */
    private Credential mCredential;

    public GoogleAuthenticationHelper(FragmentActivity activity)
    {
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {        
    }

    @Override
    public void onDestroy()
    {
        cleanupExistingClient();
    }

    @Override
    public void signIn(Credential credential, IThirdPartyConnectListener thirdPartyConnectListener)
    {
        mCurrentThirdPartyConnectListener = thirdPartyConnectListener;

        // A new client is built unless one is mid-connect, so a repeated call during connecting
        // only swaps the listener.
        if ((mGoogleApiClient == null) || !mGoogleApiClient.isConnecting())
        {
            buildPlusApiClient(credential);
        }
    }
    
    @Override
    public void connect(IThirdPartyConnectListener connectListener)
    {
        LogHelper.d(LOG_TAG, "Connect");
        
        mCurrentThirdPartyConnectListener = connectListener;

        if ((mGoogleApiClient == null) || !mGoogleApiClient.isConnecting())
        {
            // With a null credential no account name is set on the builder.
            buildPlusApiClient(null);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other request codes belong to the host activity and are ignored here.
        if ((requestCode == REQUEST_CODE_RESOLVE_ERR) || (requestCode == REQUEST_CODE_TOKEN_AUTH))
        {
            LogHelper.d(LOG_TAG, "Handling activity resultCode: %s", resultCode);
            
            if (resultCode != Activity.RESULT_OK)
            {
                // A cancelled or failed resolution turns off further prompting for the existing
                // client; a rebuild sets the flag true again.
                mTryResolvingErrors = false;
            }

            // Retries after the user has dealt with the resolution or consent screen; with no
            // client yet, one is built for the saved credential.
            if (mGoogleApiClient == null)
            {
                buildPlusApiClient(mCredential);
            }
            else if (!mGoogleApiClient.isConnecting())
            {
                mGoogleApiClient.connect();
            }
        }
    }

    private void buildPlusApiClient(Credential credential)
    {
        // Any earlier client is disconnected before the field is overwritten with the new one.
        cleanupExistingClient();

        mCredential = credential;

        Plus.PlusOptions options = Plus.PlusOptions.builder().build();

        GoogleApiClient.Builder builder = 
                new GoogleApiClient.Builder(mActivity)
                    .addConnectionCallbacks(new ConnectionCallbacks()
                    {
                        @Override
                        public void onConnected(Bundle connectionHint)
                        {
                            handleApiConnected();
                        }

                        @Override
                        public void onConnectionSuspended(int cause)
                        {
                        }
                        
                    })
                    .addOnConnectionFailedListener(new OnConnectionFailedListener()
                    {
                        @Override
                        public void onConnectionFailed(ConnectionResult result)
                        {
                            LogHelper.d(LOG_TAG, "Connection failed: %s", result.toString());
                            
                            // While resolving is allowed, the failure goes to the user first,
                            // either as a resolution activity whose result comes back with
                            // REQUEST_CODE_RESOLVE_ERR or as a Play services error dialog, and the
                            // listener is not told yet.
                            if (mTryResolvingErrors)
                            {
                                if (result.hasResolution())
                                {
                                    try
                                    {
                                        result.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);
                                        return;
                                    }
                                    catch (SendIntentException e)
                                    {
                                        // If the resolution intent cannot be sent, control falls
                                        // through to reporting failure to the listener.
                                        LogHelper.w(LOG_TAG, "Failure connecting", e);
                                    }
                                }
                                else
                                {
                                    Dialog googlePlayDialog = GoogleApiAvailability.getInstance().getErrorDialog(mActivity, result.getErrorCode(), REQUEST_CODE_RESOLVE_ERR);
                                    if (googlePlayDialog != null)
                                    {
                                        googlePlayDialog.show();
                                        return;
                                    }
                                }
                            }
                            
                            if (mCurrentThirdPartyConnectListener != null)
                            {
                                mCurrentThirdPartyConnectListener.onFailure();
                            }
                            
                            cleanupExistingClient();
                        }

                    })
                    .addApi(Plus.API, options).addScope(Plus.SCOPE_PLUS_LOGIN).addScope(new Scope("https://www.googleapis.com/auth/plus.profile.emails.read"));

        // With a credential, its id becomes the account name, so the client connects as that
        // account.
        if (credential != null)
        {
            builder.setAccountName(credential.getId());
        }

        mGoogleApiClient = builder.build();

        // Reset for each new client, so every fresh attempt may prompt the user again.
        mTryResolvingErrors = true;

        mGoogleApiClient.connect();
    }
    
    /**
     * Only disconnects; the field still holds the old client afterwards, so later null checks see
     * it as present.
     */
    private void cleanupExistingClient()
    {
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.disconnect();
        }
    }
    
    @Override
    public String getAccessToken()
    {
        return mAuthToken;
    }
    
    @Override
    public String getDisplayName()
    {
        return mDisplayName;
    }

    @Override
    public String getAccountName()
    {
        return mAccountName;
    }
    
    @Override
    public String getUserId()
    {
        return mId;
    }
    
    @Override
    public String getProviderKey()
    {
        return Platform.Google.getKey();
    }
    
    private void handleApiConnected()
    {
        LogHelper.d(LOG_TAG, "Connected");
                
        // Reads the signed-in profile through the connected client; a null person counts as
        // failure.
        Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

        if (person != null)
        {
            mId = person.getId();
            mDisplayName = person.getDisplayName();
            // This account name is what loadAuthToken later requests the token for.
            mAccountName = Plus.AccountApi.getAccountName(mGoogleApiClient);

            // A token from an earlier attempt is dropped, so each connect requests a token for the
            // account just read.
            mAuthToken = null;
            if (mAuthToken == null)
            {
                getAuthToken();
            }
            else
            {
                reportSuccess();
            }
        }
        else if (mCurrentThirdPartyConnectListener != null)
        {
            LogHelper.d(LOG_TAG, "Connected but person was null");
            
            mCurrentThirdPartyConnectListener.onFailure();
        }

        // The client is disconnected as soon as the profile is read; the token fetch needs only
        // the activity and the account name, not the client.
        cleanupExistingClient();
    }

    private void getAuthToken()
    {
        // The listener given to AuthenticationHelper supplies the stages: the attempt calls
        // loadAuthToken, and completion stores the token and reports success, or reports failure
        // when the token is null.
        final AuthenticationHelper authenticationHelper = new AuthenticationHelper(new IAuthenticationHelperListener()
        {
            @Override
            public void onAuthenticationBegin()
            {
            }
            
            @Override
            public String onAuthenticationAttempt()
            {
                return loadAuthToken();
            }
            
            @Override
            public void onAuthenticationComplete(String authToken)
            {
                // A null token stands for every failure in loadAuthToken, including the case where
                // the consent screen was started instead.
                if (authToken != null)
                {
                    mAuthToken = authToken;
                    reportSuccess();
                }
                else if (mCurrentThirdPartyConnectListener != null)
                {
                    LogHelper.d(LOG_TAG, "Auth token was null");
                    
                    mCurrentThirdPartyConnectListener.onFailure();
                }
            }
            
        });

        // the token request must not run on the main thread
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected void onPreExecute()
            {
                // onPreExecute and onPostExecute run on the main thread and doInBackground on a
                // worker thread, so the completion callback and the listener run on the UI thread.
                authenticationHelper.onAuthenticationBegin();
            }

            @Override
            protected String doInBackground(Void... params)
            {
                return authenticationHelper.onAuthenticationAttempt();
            }

            @Override
            protected void onPostExecute(String authToken)
            {
                authenticationHelper.onAuthenticationComplete(authToken);
            }
        }.execute((Void) null);
    }

    private String loadAuthToken()
    {
        // Without an account name from handleApiConnected there is no account to request a token
        // for, so null is returned.
        if (mAccountName == null)
        {
            return null;
        }

        String token = null;
        try
        {
            // OAuth2 scope string naming the same two scopes the client was built with.
            String scope = "oauth2:https://www.googleapis.com/auth/plus.profile.emails.read https://www.googleapis.com/auth/plus.login";
            return GoogleAuthUtil.getToken(mActivity, mAccountName, scope);
        }
        catch (UserRecoverableAuthException recoverableException)
        {
            // The user must grant consent first. The screen's result returns to onActivityResult
            // under REQUEST_CODE_TOKEN_AUTH, which reconnects and so repeats the whole flow, while
            // this call returns null.
            mActivity.startActivityForResult(recoverableException.getIntent(), REQUEST_CODE_TOKEN_AUTH);
        }
        catch (GoogleAuthException authEx)
        {
            LogHelper.d(LOG_TAG, "Failure getting token", authEx);
        }
        catch (IOException ioEx)
        {
            LogHelper.d(LOG_TAG, "Failure getting token", ioEx);
        }

        return token;
    }
    
    private void reportSuccess()
    {
        LogHelper.d(LOG_TAG, "Success");
        
        if (mCurrentThirdPartyConnectListener != null)
        {
            // The listener receives the Plus person id, not the account name, together with the
            // token.
            mCurrentThirdPartyConnectListener.onSuccess(mId, mAuthToken, Platform.Google);
        }
    }
}
