package com.norvaro.transport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The start (README): the app opened from its launcher, the permissions it asks for granted as a user
 * answers that dialog, then on through the screens the app opens itself, each printed as it shows.
 * From a clean state that ends at Signup: the licence gate.
 */
public class StartTest extends AppTest {

    @Test
    public void startReachesSignupThroughAddCompany() {
        MainActivity main = open(MainActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        System.out.println("== MainActivity asks for " + Arrays.toString(asked.requestedPermissions));
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        AddCompany addCompany = next(main, AddCompany.class);
        System.out.println("== AddCompany\n" + screen(addCompany));
        Signup signup = next(addCompany, Signup.class);
        String shown = screen(signup);
        System.out.println("== Signup\n" + shown);
        assertTrue(shown, addCompany.isFinishing() && main.isFinishing());
    }
}
