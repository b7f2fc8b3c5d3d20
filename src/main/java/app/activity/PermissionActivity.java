package app.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity base that PermissionHelper.forActivity serves through the support fragment manager.
 */
public abstract class PermissionActivity extends AppCompatActivity {
}
