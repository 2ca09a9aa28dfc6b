package smm.digital.mrcedustore.include;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen. It is an AppCompatActivity, so the screens can show androidx AlertDialogs
 * and host the fragments of a ViewPager2.
 */
public class CoreActivity extends AppCompatActivity {
}
