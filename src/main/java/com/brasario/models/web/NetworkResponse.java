/*
 * Wraps a result of any type together with a reloaded flag that starts false.
 */
package com.brasario.models.web;

import java.util.List;

public class NetworkResponse<T> {
  private T data;
  private boolean reloaded;

  public NetworkResponse(T data) {
    this.data = data;
  }

  public T getData() {
    return data;
  }

  public boolean isEmpty() {
    if (data == null)
      return true;

    // Only a List is checked for size; any other non-null data counts as non-empty.
    if (data instanceof List && ((List) data).size() == 0)
      return true;

    return false;
  }

  public boolean isReloaded() {
    return reloaded;
  }

  public void setData(T data) {
    this.data = data;
  }

  public void setReloaded(boolean reloaded) {
    this.reloaded = reloaded;
  }
}
