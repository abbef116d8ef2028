package com.apptimize;

class SocketEvents implements SocketCallbacks {

  final StateMachine pingTimer;

  SocketEvents(StateMachine pingTimer) {
    this.pingTimer = pingTimer;
  }

  @Override
  public void onOpen() {
    pingTimer.handleOpen();
  }

  @Override
  public void onText(String text) {
    pingTimer.handleText(text);
  }

  @Override
  public void onBinary(byte[] bytes) {
    pingTimer.handleBinary(bytes);
  }

  @Override
  public void onClose(int code, String why) {
    pingTimer.handleClose(why);
  }

  @Override
  public void onFailure(Exception e) {
    pingTimer.handleFailure(e);
    pingTimer.close();
  }
}
