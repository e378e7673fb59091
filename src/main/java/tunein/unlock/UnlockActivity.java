package tunein.unlock;

import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.activity.BaseUnlockActivity;

import tunein.library.common.TuneIn;

/**
 * The app's unlock screen: shows the engagement ad with the app's ad parameters.
 */
public class UnlockActivity extends BaseUnlockActivity {

    @Override
    protected AdParamProvider getAdParamProvider() {
        return TuneIn.get().getAdParamProvider();
    }
}
