/*
 * Turns a destination request type, guide id, item token and attribute map into a URI under the FM
 * base URL. The constructor chooses up to three path segments by request type. It sets mUseDefault
 * when the type is null or unknown, or when the type lacks the guide id or attributes it needs.
 * constructUrlFromDestinationInfo then returns null for that default case, or adds query
 * parameters and hands the pieces to buildUriWithPath.
 */
package tunein.model.viewmodels;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import tunein.library.common.Globals;
import tunein.library.opml.Opml;

 public class ViewModelUrlGenerator {
    
    private static String KEY_VIEWMODEL = "viewModel";
    private static String KEY_TOKEN = "itemToken";
    
    Map<String, String> mDestinationInfoAttributes;
    String mDestinationRequestType;
    String mGuideId;
    String mItemToken;
    /**
     * Path segments filled by the updateParamsFor methods; mUrlRelative and mUrlHost may stay
     * null, and buildUriWithPath then leaves them out.
     */
    String mUrlBase;
    String mUrlRelative;
    String mUrlHost;
    boolean mUseDefault;
    
    public ViewModelUrlGenerator(String destinationRequestType, String guideId, String itemToken, Map<String, String> destinationInfoAttributes) {
        mDestinationRequestType = destinationRequestType;
        mGuideId = guideId;
        mItemToken = itemToken;
        mDestinationInfoAttributes = destinationInfoAttributes;
        
        // The null check is required because a switch on a null String throws
        // NullPointerException.
        if(mDestinationRequestType != null)
        {
            switch(mDestinationRequestType)
            {
                case "Profile":
                    updateParamsForProfile();
                    break;
                case "Browse":
                    updateParamsForBrowse();
                    break;
                case "Search":
                    updateParamsForSearch();
                    break;
                case "ShowFollowers":
                    updateParamsForShowFollowers();
                    break;
                case "Media":
                    updateParamsForMedia();
                    break;
                case "AutoDownload":
                    updateParamsForAutoDownload();
                    break;
                case "Download":
                    updateParamsForDownload();
                    break;
                default:
                    mUseDefault = true;
                    break;
            }
            
        }
        else
        {
            mUseDefault = true;
        } 
    }
    
     /**
     * Given a base, relative, and host, along with an optional map of query parameters, will return a oneTuneIn Uri with an opml fix applied
     */
    private final Uri buildUriWithPath(String urlBase, String urlRelative, String urlHost, HashMap<String, String> queryParameters) {
        // Segments are added with appendPath, which encodes each value, so a guide id containing
        // '/' becomes one encoded segment rather than two.
        Uri.Builder builder = Uri.parse(Globals.getFMBaseURL()).buildUpon();
        builder.appendPath(urlBase);
        
        if(!TextUtils.isEmpty(urlRelative))
        {
            builder.appendPath(urlRelative);
        }
        
        if(!TextUtils.isEmpty(urlHost))
        {
            builder.appendPath(urlHost);
        }
        
        if(queryParameters != null)
        {
            // HashMap iteration order is unspecified, so the order of query parameters in the
            // result is not fixed.
            for(Map.Entry<String, String> pair : queryParameters.entrySet())
            {
                builder.appendQueryParameter(pair.getKey(), pair.getValue());
            }
        }
        
        // The assembled string goes through Opml.getCorrectUrlImpl with both flags false and is
        // then parsed back into a Uri.
        return Uri.parse(Opml.getCorrectUrlImpl(builder.toString(), false, false));
    }
        
    private void updateParamsForAutoDownload() {
        mUrlBase = "profiles";
        mUrlRelative = "me";
        mUrlHost = "autoDownloads";
    }

    private void updateParamsForBrowse() {
        if(TextUtils.isEmpty(mGuideId))
        {
            mUseDefault = true;
        }
        else
        {
            mUrlBase = "categories";
            mUrlRelative = mGuideId;
        }
    }
    
    /**
     * Unlike Media or Profile, there is no empty check here: an empty guide id is skipped by
     * buildUriWithPath, which gives profiles/download.
     */
    private void updateParamsForDownload() {
        mUrlBase = "profiles";
        mUrlRelative = mGuideId;
        mUrlHost = "download";
    }    

    private void updateParamsForMedia() {
        if(TextUtils.isEmpty(mGuideId))
        {
            mUseDefault = true;
        }
        else
        {
            mUrlBase = "profiles";
            mUrlRelative = mGuideId;
            mUrlHost = "media";
        }
    }

    private void updateParamsForProfile() {
        if(TextUtils.isEmpty(mGuideId))
        {
            mUseDefault = true;
        }
        else
        {
            mUrlBase = "profiles";
            mUrlRelative = mGuideId; 
            // Example: guide id "me" or "u42" gives profiles/me/follows or profiles/u42/follows,
            // while "s42" gives profiles/s42/contents.
            if(mGuideId.equals("me") || mGuideId.startsWith("u"))
            {
                mUrlHost = "follows";
            }
            else
            {
                mUrlHost = "contents";
            }
        }
    }

    private void updateParamsForSearch() {
        if(mDestinationInfoAttributes == null || mDestinationInfoAttributes.isEmpty())
        {
            mUseDefault = true;
        }
        else
        {
            // Search keeps only the profiles segment; its terms travel only as the attribute query
            // parameters.
            mUrlBase = "profiles";
        }
    }

    private void updateParamsForShowFollowers() {
        // Both a guide id and a non-empty attribute map are required; if either is missing, the
        // default is used.
        if(TextUtils.isEmpty(mGuideId) || mDestinationInfoAttributes == null || mDestinationInfoAttributes.isEmpty())
        {
            mUseDefault = true;
        }
        else
        {
            mUrlBase = "profiles";
            mUrlRelative = mGuideId;
            mUrlHost = "followedby";
        }
    }
    
    /**
     * Uses the detail-screen form, which includes viewModel=true.
     */
    public Uri constructUrlFromDestinationInfo() {
        return constructUrlFromDestinationInfo(true);
    }

    public Uri constructUrlFromDestinationInfo(boolean isForDetailScreen) {

        if (mUseDefault) {
            return null;
        } else {
            HashMap<String, String> queryParams = new HashMap<>();

            if (isForDetailScreen) {
                queryParams.put(KEY_VIEWMODEL, "true");
            }

            if (!TextUtils.isEmpty(mItemToken)) {
                queryParams.put(KEY_TOKEN, mItemToken);
            }

            // The attributes are put last, so an attribute named viewModel or itemToken replaces
            // the value set above. Example: Browse with guide id c57 and token t1 yields
            // categories/c57 with viewModel=true and itemToken=t1 before the Opml step.
            if (mDestinationInfoAttributes != null) {
                queryParams.putAll(mDestinationInfoAttributes);
            }

            return buildUriWithPath(mUrlBase, mUrlRelative, mUrlHost, queryParams);
        }
    }
}
