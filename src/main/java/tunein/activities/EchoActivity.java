package tunein.activities;

import android.os.Bundle;

import tunein.ui.actvities.NavigationDrawerActivity;

/**
 * The echo thread of an item: the comments posted on the guide id in "key_guide_id", with the
 * EchoInfo in "key_echo_info".
 */
public class EchoActivity extends NavigationDrawerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("not written yet");
    }
}
