package com.ixvirex.sdk.core;

import android.net.LocalServerSocket;

import java.io.IOException;

/**
 * Cross-process mutex built on an abstract local socket name: binding succeeds for only one
 * holder, so owning the bound socket means holding the lock.
 */
public class SocketLock {
  private final String lockName;
  private LocalServerSocket socket;

  public SocketLock(String lockName) {
    this.lockName = lockName;
  }

  /**
   * Throws IOException when another holder has the name bound; throws IllegalStateException if
   * this instance already holds it, so the lock is not reentrant.
   */
  public final synchronized void tryLock() throws IOException {
    if (socket == null)
      socket = new LocalServerSocket(lockName);
    else
      throw new IllegalStateException("tryLock but has locked");
  }

  public final synchronized boolean timedLock(int timeout) {
    long start = System.currentTimeMillis();
    long end = start + timeout;
    // Polls every 10 ms until the deadline or an interrupt; a timeout of 0 still makes at least one attempt.
    while (System.currentTimeMillis() <= end) {
      try {
        tryLock();
        return true;
      } catch (IOException e) {
        try {
          Thread.sleep(10, 0);
        } catch (InterruptedException e1) {
          Thread.currentThread().interrupt();
          return false;
        }
      }
    }

    return false;
  }

  /**
   * Blocks with no upper bound, retrying every 10 ms until the name is free; an interrupt while
   * waiting is set again on the thread when it returns.
   */
  public final synchronized void lock() {
    boolean interrupted = false;
    while (true) {
      try {
        tryLock();
        if (interrupted) {
          Thread.currentThread().interrupt();
        }
        return;
      } catch (IOException e) {
        try {
          Thread.sleep(10, 0);
        } catch (InterruptedException e1) {
          interrupted = true;
        }
      }
    }
  }

  /**
   * Closing the socket frees the name for other processes; a second call does nothing.
   */
  public final synchronized void release() {
    if (socket != null) {
      try {
        socket.close();
        socket = null;
      } catch (IOException e) {
      }
    }
  }
}
