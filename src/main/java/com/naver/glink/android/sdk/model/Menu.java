package com.naver.glink.android.sdk.model;

/** A board of the cafe. */
public class Menu extends BaseModel {
  /**
   * Filled by Gson from the API's JSON by field name.
   */
  int menuId;
  String menuName;

  public int getMenuId() {
    return menuId;
  }

  public String getMenuName() {
    return menuName;
  }
}
