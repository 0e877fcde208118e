// The platform parcelable android.content.Intent, declared for the plug-in loader's interfaces (Debian's aidl has no framework.aidl).
package android.content;

parcelable Intent;
