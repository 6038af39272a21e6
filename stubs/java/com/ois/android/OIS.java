// Stand-in for the smartclip instream SDK's entry point: hands out the instream controller.
package com.ois.android;

import android.app.Activity;
import android.view.ViewGroup;

import com.ois.android.controller.OISinstreamController;

public class OIS {

	public OIS(Activity activity) {
	}

	public OISinstreamController instreamController(ViewGroup adContainer) {
		return new OISinstreamController();
	}
}
