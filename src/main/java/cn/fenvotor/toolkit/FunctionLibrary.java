/*
 * Declares onBannerShow as a static native method, with its body in native code.
 */
package cn.fenvotor.toolkit;

public class FunctionLibrary {
    public static native void onBannerShow();
}
