/*
 * Holds the push message body that fastjson fills in TaobaoIntentService: title and text are
 * required, url enables click and delete intents, and exts may carry "source".
 */
package com.brilevan.treasure.base.push;

import java.util.Map;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class NotifyData implements IMTOPDataObject {

  public String title;
  public String text;
  public String ticker;
  public String sound;
  public String url;
  public String img;
  public Map<String, String> exts;
  public String badge;
}
