// Stand-in for the Fabric SDK's kit type: something Fabric.Builder.kits() accepts. Nothing runs
// in it and nothing leaves the machine.
package io.fabric.sdk.android;

public abstract class Kit {
}
