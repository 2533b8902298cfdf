package com.evbevik.turuncu.tahsilat;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends AppRun {

    @Test
    public void launchChecksTheVersionAndOpensLogin() {
        GirisActivity giris = launch();
        assertEquals("Giriş", ((android.widget.Button) giris.findViewById(R.id.giris)).getText().toString());
    }
}
