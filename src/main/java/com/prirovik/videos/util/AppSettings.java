/*
 * Process-wide settings created lazily on first access. The fields are private and only read here,
 * so they keep their initial values: an empty folder name, no selection mode and no selected ids.
 */
package com.prirovik.videos.util;

import java.util.List;

public class AppSettings {

  private static AppSettings instance;

  private String folderName = "";
  private boolean selectionMode = false;
  private List<Integer> selectedIds = null;

  private AppSettings() {

  }

  /**
   * Synchronized so that concurrent first calls still create only one instance.
   */
  public static synchronized AppSettings getInstance() {
    if (instance == null) {
      instance = new AppSettings();
    }
    return instance;
  }

  public String getFolderName() {
    return folderName;
  }

  public static boolean getSelectionMode() {
    return AppSettings.getInstance().selectionMode;
  }

  public static List<Integer> getSelectedIds() {
    return AppSettings.getInstance().selectedIds;
  }

}
