// Stand-in for the AdMarvel SDK's video ad activity: the app only declares fields of this type.
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelVideoActivity extends Activity {
}
