package tunein.library.common;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tunein.library.R;

@RunWith(RobolectricTestRunner.class)
public class TuneInTest {
    @Test
    public void appStartsFromTheManifestWithItsResources() {
        assertSame(RuntimeEnvironment.getApplication(), TuneIn.get());
        assertEquals("TuneIn", TuneIn.get().getString(R.string.app_name));
    }
}
