// Stand-in for the Fabric SDK (crash-reporting service): it reports nowhere; nothing leaves the machine.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private final List<Kit> kits;
    private final boolean debuggable;

    private Fabric(List<Kit> kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /**
     * Unlike the Fabric SDK, which initializes the given kits, with() here starts none and only
     * logs when debuggable.
     */
    public static Fabric with(Fabric fabric) {
        if (fabric.debuggable) {
            Log.d("Fabric", "started with " + fabric.kits.size() + " kit(s); reporting nowhere");
        }
        return fabric;
    }

    public static class Builder {
        private List<Kit> kits;
        private boolean debuggable;

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = Arrays.asList(kits);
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
