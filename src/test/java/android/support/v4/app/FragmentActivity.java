package android.support.v4.app;

import android.app.Activity;

/**
 * zxing-android-embedded 3.6.0's IntentIntegrator stores the old support library's
 * FragmentActivity as an Activity. A device's runtime resolves that class only when the support
 * path runs (never here); the JVM's verifier loads it when IntentIntegrator loads. Its type only.
 */
public class FragmentActivity extends Activity {
}
