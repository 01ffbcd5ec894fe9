// Stand-in for the Crashlytics crash-reporting kit: a kit that records nothing and reports
// nowhere; nothing leaves the machine.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
