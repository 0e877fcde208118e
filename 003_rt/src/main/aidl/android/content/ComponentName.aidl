// The platform parcelable android.content.ComponentName, declared for the plug-in loader's interfaces (Debian's aidl has no framework.aidl).
package android.content;

parcelable ComponentName;
