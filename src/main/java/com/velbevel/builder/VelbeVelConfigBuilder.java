package com.velbevel.builder;

import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig;

/**
 * Fluent wrapper. Each setter writes into one VelbeVelConfig and returns this, so calls
 * can be chained.
 */
public class VelbeVelConfigBuilder {
  private VelbeVelConfig config;

  /**
   * Private, so instances come only from create().
   */
  private VelbeVelConfigBuilder(){
    this.config = new VelbeVelConfig();
  }

  public static VelbeVelConfigBuilder create() {
    return new VelbeVelConfigBuilder();
  }

  public VelbeVelConfigBuilder referer(String value){
    this.config.setReferer(value);
    return this;
  }
  public VelbeVelConfigBuilder debug(boolean value){
    this.config.setDebug(value);
    return this;
  }
  public VelbeVelConfigBuilder showControls(boolean value){
    this.config.setShowControls(value);
    return this;
  }
}
