// The platform parcelable android.view.MotionEvent, declared for the plug-in loader's interfaces (Debian's aidl has no framework.aidl).
package android.view;

parcelable MotionEvent;
