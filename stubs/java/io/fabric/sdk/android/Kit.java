// Stand-in for the io.fabric.sdk.android library (a hosted crash and ads service, not rebuilt here):
// the kit type that Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
