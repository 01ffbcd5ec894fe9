// Stand-in for the Fabric SDK (crash-reporting service): it keeps the kits it was given and
// reports nowhere; nothing leaves the machine.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits;
    private final boolean debuggable;

    private Fabric(List<Kit> kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /** Keeps the given instance as the running one. */
    public static Fabric with(Fabric fabric) {
        singleton = fabric;
        if (fabric.debuggable) {
            Log.d("Fabric", "started with " + fabric.kits.size() + " kit(s); reporting nowhere");
        }
        return fabric;
    }

    /** For tests: whether with() has been called. */
    public static boolean isInitialized() {
        return singleton != null;
    }

    /** For tests: the kits of the instance passed to with(). */
    public static List<Kit> getKits() {
        return singleton == null ? Collections.<Kit>emptyList() : singleton.kits;
    }

    public static class Builder {
        private List<Kit> kits = Collections.emptyList();
        private boolean debuggable;

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = Collections.unmodifiableList(Arrays.asList(kits));
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, debuggable);
        }
    }
}
