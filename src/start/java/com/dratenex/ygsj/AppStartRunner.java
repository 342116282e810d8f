package com.dratenex.ygsj;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The start: runs the app under Robolectric, its host here, against the stand-in server, and prints each screen it
 * lands on. A first start shows the service agreement; the runner agrees as a user would and follows the app to Main;
 * a second start, with the agreement stored, goes straight to Main. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartRunner {

    @Test
    public void start() {
        StubServer server = AppDriver.server();
        System.out.println("stand-in server on 127.0.0.1:" + server.port());
        for (int run = 1; run <= 2; run++) {
            System.out.println("== start " + run);
            Activity a = Robolectric.buildActivity(AppStart.class).setup().get();
            System.out.println(AppDriver.screen(a));
            Dialog d = AppDriver.dialog();
            if (d != null && d.findViewById(R.id.btnAgree) != null) {
                System.out.println("-- the user agrees");
                d.findViewById(R.id.btnAgree).performClick();
            }
            while (!(a instanceof Main)) {
                a = AppDriver.follow(a, 30000);
                System.out.println(AppDriver.screen(a));
            }
            AppDriver.idleFor(3000);
            System.out.println("-- after the tabs have loaded:\n" + AppDriver.screen(a));
        }
    }
}
