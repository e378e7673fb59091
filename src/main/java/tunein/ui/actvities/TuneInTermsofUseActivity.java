package tunein.ui.actvities;

/**
 * Shows the terms of use page of the web site.
 */
public class TuneInTermsofUseActivity extends TuneInTextActivity {

    @Override
    protected String getPagePath() {
        return "policies/terms/";
    }
}
