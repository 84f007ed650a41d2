package com.calvofen.android.media.crypto;

/**
 * Handed in by the app, given to the native engine at Init and by setCryptoDelegate.
 * The engine calls none of its members yet, so it declares none.
 */
public abstract class AbstractNativeMediaCryptoCallback {
}
