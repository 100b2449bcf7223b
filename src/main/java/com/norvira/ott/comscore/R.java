package com.norvira.ott.comscore;

public final class R {
  private R() {}
}
