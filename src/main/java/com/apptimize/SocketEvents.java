/*
 * Adapts socket callbacks to a state machine, forwarding each event to its matching handler.
 */
package com.apptimize;

class SocketEvents implements SocketCallbacks {

  final StateMachine stateMachine;

  SocketEvents(StateMachine stateMachine) {
    this.stateMachine = stateMachine;
  }

  @Override
  public void onOpen() {
    stateMachine.handleOpen();
  }

  @Override
  public void onText(String text) {
    stateMachine.handleText(text);
  }

  @Override
  public void onBinary(byte[] bytes) {
    stateMachine.handleBinary(bytes);
  }

  @Override
  public void onClose(int code, String why) {
    // Only the reason text is passed on; the close code is dropped.
    stateMachine.handleClose(why);
  }

  @Override
  public void onFailure(Exception e) {
    // A failure both reports the error and closes the machine, in that order.
    stateMachine.handleFailure(e);
    stateMachine.close();
  }
}
