package com.apptimize;

class ChecksumCompareTask extends SdkTask {

    final ServiceClient serviceClient;
    final String name;
    final long msgChecksum;
    final long myChecksum;

    ChecksumCompareTask(ServiceClient serviceClient, String name, long msgChecksum, long myChecksum) {
        this.serviceClient = serviceClient;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        SafeRunner.execute(ServiceClient.TAG, new ChecksumCompareCallback(this));
    }

}
