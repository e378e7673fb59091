package tunein.ui.actvities;

/**
 * Shows the privacy policy page of the web site.
 */
public class TuneInPrivacyActivity extends TuneInTextActivity {

    @Override
    protected String getPagePath() {
        return "policies/privacy/";
    }
}
