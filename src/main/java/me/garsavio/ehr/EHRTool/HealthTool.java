/*
 * Database row and JSON object for one health tool of an EHR record; the member and type columns
 * together identify the row for updates.
 */
package me.garsavio.ehr.EHRTool;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.ehr.Database.DatabasePersistableData;

public class HealthTool extends DatabasePersistableData {

  public static final String KEY_ID = "id";
  public static final String KEY_EHR_ID = "member";
  public static final String KEY_TYPE = "type";
  public static final String KEY_SELECTED = "flag";


  // 数据项

  @JSONDict(key = KEY_ID)
  public int id;

  @JSONDict(key = KEY_EHR_ID)
  public int ehrID;

  @JSONDict(key = KEY_TYPE)
  public String type;

  /**
   * Stored under "flag"; the activity treats 1 as selected and toggles the value with 1 -
   * isSelected.
   */
  @JSONDict(key = KEY_SELECTED)
  public int isSelected;
}
