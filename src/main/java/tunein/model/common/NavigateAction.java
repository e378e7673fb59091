/*
 * Gson model of a navigation action that holds an ordered array of destinations, with checks that
 * classify the action by exact destination names.
 */
package tunein.model.common;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class NavigateAction
{
    @SerializedName("Destinations")
    public Destination[] destinations;
    
    /**
     * True only for exactly two destinations, SignIn followed by SignUp in that order; names are
     * compared case-sensitively.
     */
    public boolean isRegistrationNavigation()
    {
        if ((destinations != null) && (destinations.length == 2))
        {
            Destination destination = destinations[0];
            if (TextUtils.isEmpty(destination.destination) || !destination.destination.equals("SignIn"))
            {
                return false;
            }
            
            destination = destinations[1];
            if (TextUtils.isEmpty(destination.destination) || !destination.destination.equals("SignUp"))
            {
                return false;
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * True only for a single destination named FindFriends; any other count, including an empty
     * array, gives false.
     */
    public boolean isFindFriendsNavigation()
    {
        if ((destinations != null) && (destinations.length == 1))
        {
            Destination destination = destinations[0];
            if (TextUtils.isEmpty(destination.destination) || !destination.destination.equals("FindFriends"))
            {
                return false;
            }

            return true;
        }
        
        return false;
    }
    
    /**
     * Same rule as isFindFriendsNavigation, applied to a single Subscribe destination.
     */
    public boolean isPremiumUpsellNavigation()
    {
        if ((destinations != null) && (destinations.length == 1))
        {
            Destination destination = destinations[0];
            if (TextUtils.isEmpty(destination.destination) || !destination.destination.equals("Subscribe"))
            {
                return false;
            }

            return true;
        }
        
        return false;
    }
    
    public static class Destination
    {
        /**
         * Name matched by the classification checks above.
         */
        @SerializedName("Destination")
        public String destination;
        @SerializedName("Text")
        public String text;
    }
}
