// Stand-in for the AdMarvel SDK's ad activity: the app only declares fields of this type.
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelActivity extends Activity {
}
