/*
 * Base activity that adds slide animations to navigation and a permission helper. Each
 * startActivity and startActivityForResult call is followed by the enter slide, and finish and
 * back presses are followed by the exit slide. Subclasses get these transitions without calling
 * them.
 */
package com.lanbera.anveshijain.activity;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanbera.anveshijain.R;

public class RazrActivity extends AppCompatActivity {
    public static final String TAG = "RazrActivity";

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the system
     * request and returns false, and the user's answer arrives later through
     * onRequestPermissionsResult with the same requestCode.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        boolean isPermissionAutorised = false;
        String message = "checkSelfPermission " + permission + " " + requestCode;
        int permissionStatus = ContextCompat.checkSelfPermission(this,
                permission
        );
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            isPermissionAutorised = true;
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{permission},
                    requestCode
            );
        }
        return isPermissionAutorised;
    }


    @Override
    public void finish() {
        super.finish();
        overrideExitTransition();
    }

    /**
     * overridePendingTransition applies to the transition just started, so this must run right
     * after the super call.
     */
    protected void overrideEnterTransition() {
        overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
        );
    }

    protected void overrideExitTransition() {
        overridePendingTransition(
                R.anim.slide_from_left,
                R.anim.slide_to_right
        );
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overrideExitTransition();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overrideEnterTransition();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overrideEnterTransition();
    }
}
