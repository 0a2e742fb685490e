package com.group.chat.message.settings;

import com.google.gson.JsonObject;
import com.group.chat.message.domain.entities.DataListBean;

import io.reactivex.functions.Function;

/**
 * Sets the captured date entity, location entity and message date on every tile of the list,
 * then returns the same bean so the stream continues.
 */
public final class SaveDataListFunction implements Function {
  private final JsonObject source;

  private final JsonObject target;

  private final long time;

  public SaveDataListFunction(JsonObject source, JsonObject target, long time) {
    this.source = source;
    this.target = target;
    this.time = time;
  }

  @Override
  public final Object apply(Object object) throws Exception {
    JsonObject arg0 = source;
    JsonObject arg1 = target;
    long arg2 = time;
    // Input that is not a DataListBean throws ClassCastException.
    DataListBean bean = (DataListBean) object;
    AppConfig.access$3500(arg0, arg1, arg2, bean);return bean;
  }
}
