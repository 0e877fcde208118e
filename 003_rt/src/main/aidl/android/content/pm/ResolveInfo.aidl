// The platform parcelable android.content.pm.ResolveInfo, declared for the plug-in loader's interfaces (Debian's aidl has no framework.aidl).
package android.content.pm;

parcelable ResolveInfo;
