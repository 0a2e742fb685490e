package com.group.chat.message.settings;

import com.google.gson.n_2;
import com.group.chat.message.domain.entities.DataListBean;

import io.reactivex.functions.Function;

/**
 * Saves the data list together with the captured source, target and time, then returns the same
 * bean unchanged so the stream continues.
 */
public final class SaveDataListFunction implements Function {
  private final n_2 source;

  private final n_2 target;

  private final long time;

  public SaveDataListFunction(n_2 source, n_2 target, long time) {
    this.source = source;
    this.target = target;
    this.time = time;
  }

  @Override
  public final Object apply(Object object) throws Exception {
    n_2 arg0 = source;
    n_2 arg1 = target;
    long arg2 = time;
    // Input that is not a DataListBean throws ClassCastException.
    DataListBean bean = (DataListBean) object;
    AppConfig.saveDataList(arg0, arg1, arg2, bean);return bean;
  }
}
