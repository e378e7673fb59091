package tunein.ui.activities;

import tunein.ui.actvities.TuneInBaseActivity;

/**
 * The base of the now-playing screens.
 */
public abstract class BasePlayerActivity extends TuneInBaseActivity {
}
