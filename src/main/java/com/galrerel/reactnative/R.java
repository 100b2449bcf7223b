package com.galrerel.reactnative;

public final class R {
  private R() {}
}
