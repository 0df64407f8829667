/*
 * Holds drawable resource ids for the floating menu in static fields that other code reads
 * directly. addRescourceByLanguage fills them through TalsaRenResourceUtil.getDrawableId. The
 * default, focus and menu images depend on TalsaRen.LANG, while the forum, user-center and
 * customer-service images are the same for every language. Until that method runs, each field
 * keeps its int default of 0, and calling it again after LANG changes overwrites every field.
 */
package com.renvonix;

import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenResourceUtil;

public class TalsaRenRescourceManage {
  /**
   * Icons for the customer-service entries, filled regardless of language.
   */
  public static int  customServiceAskQuestionResource;
  public static int  customServiceQuestionListResource;
  public static int  customServiceFaceBook;
  
  public static int  forumResource;
  public static int  customServiceResource;
  public static int  userCenterResource;

  /**
   * Left and right variants of the menu and focus images, chosen per language.
   */
  public static int rightMenuResource;
  public static int leftMenuResource;
    
  public static int focusRightResource;
  public static int focusLeftResource;
  
  public static int defaultResource;
  
  public static void addRescourceByLanguage(Context mContext)  {
    // LANG must be non-null because equals is called on it. The comparison is case-sensitive, so
    // only exactly "zh-cn" or "zh-tw" picks the Chinese images; every other value, such as "en" or
    // "ZH-CN", gets the _foreign ones.
    if (TalsaRen.LANG.equals("zh-cn"))  {
      defaultResource = TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_default_zh_cn");
      focusLeftResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_focus_left_zh_cn");
      focusRightResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_focus_right_zh_cn");

      leftMenuResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_menu_left_zh_cn");
      rightMenuResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_menu_right_zh_cn");
      
      
    } else if (TalsaRen.LANG.equals("zh-tw"))  {
      defaultResource = TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_default_zh_tw");
      focusLeftResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_focus_left_zh_tw");
      focusRightResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_focus_right_zh_tw");
      
      leftMenuResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_menu_left_zh_tw");
      rightMenuResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_menu_right_zh_tw");
    } else {
      defaultResource = TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_default_foreign");
      focusLeftResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_focus_left_foreign");
      focusRightResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_focus_right_foreign");
      
      leftMenuResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_menu_left_foreign");
      rightMenuResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_menu_right_foreign");
    }
    // These six lookups run after the language branch on every call.
    forumResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_forum");
    userCenterResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_user_center");
    customServiceResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_custom_service");
    customServiceAskQuestionResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_question_ask");
    customServiceQuestionListResource =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_question_list");
    customServiceFaceBook =  TalsaRenResourceUtil.getDrawableId(mContext, "com_talsaren_float_facebook");
  }

}
