/*
 * Receives dialog button clicks; OK carries entered strings, which may be null.
 */
package com.gallarel.app.dikeinspection.interfaces;

public interface DialogCallback {

  public void onOkButtonClicked(String[]strings);
  
  public void onCancelButtonClicked();
}
