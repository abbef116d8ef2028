package com.apptimize;

/**
 * The context that setup creates once and hands to every part of the library (also known as SdkContext).
 */
public class SdkContext {
}
