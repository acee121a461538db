// Stand-in for the com.mopub.common.logging library (a hosted ads service, not rebuilt here): the
// log level setting MyActivity calls.
package com.mopub.common.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MoPubLog {

    public static void setSdkHandlerLevel(Level level) {
        Logger.getLogger("com.mopub").setLevel(level);
    }
}
