package org.welbetia.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.welbetia.cc.views.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void launchShowsHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekBarR)).getProgress());
        assertNotNull(activity.getServiceActivatorSwitch());
        assertEquals(2, ((Spinner) activity.findViewById(R.id.language_selector_phone)).getAdapter().getCount());
        assertNotNull(((ListView) activity.findViewById(R.id.scheduled_list)).getAdapter());
    }
}
