// Stand-in for the com.mopub.common library (a hosted ads service, not rebuilt here): the Fabric
// kit that MyActivity starts.
package com.mopub.common;

import io.fabric.sdk.android.Kit;

public class MoPub extends Kit {
}
