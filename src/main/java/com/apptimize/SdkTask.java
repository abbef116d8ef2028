package com.apptimize;

public abstract class SdkTask implements Runnable {

    public static int count;
}
