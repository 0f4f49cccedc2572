package com.belrinix.dikeinspection;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startsOnLogin() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = a.getActionBar().getCustomView().findViewById(R.id.tvActionBarText);
        assertEquals("Dike Inspection", title.getText().toString());
        assertNotNull(a.findViewById(R.id.login_etEmail));
    }
}
