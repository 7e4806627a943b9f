package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for LitePal's application class, which no reachable registry serves. The app only
 * extends it; this keeps the application context where static helpers can read it.
 */
public class LitePalApplication extends Application {

	private static Context sContext;

	public LitePalApplication() {
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}
}
