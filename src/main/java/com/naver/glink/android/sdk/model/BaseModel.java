package com.naver.glink.android.sdk.model;

import com.google.gson.Gson;

/** Base of the SDK's models and events; shows itself as JSON. */
public class BaseModel {

  @Override
  public String toString() {
    // Every field of the subclass is written, not just BaseModel's.
    return new Gson().toJson(this);
  }
}
