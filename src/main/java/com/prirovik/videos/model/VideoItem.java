/*
 * A plain holder filled through setters: a video file plus the group fields that the gallery
 * groups and heads its grid with.
 */
package com.prirovik.videos.model;

/**
 * One video of the gallery: its file, the folder group it is shown under and that group's header.
 */
public class VideoItem {
  /**
   * The video file's path, which the gallery passes to the trim screen when the item is tapped.
   */
  private String path;
  private int groupId;
  /**
   * The index of this video inside its group.
   */
  private int positionInGroup;
  private int headerIcon;
  /**
   * The name shown in the group's header.
   */
  private String groupName;

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public int getGroupId() {
    return groupId;
  }

  public void setGroupId(int groupId) {
    this.groupId = groupId;
  }

  public int getPositionInGroup() {
    return positionInGroup;
  }

  public void setPositionInGroup(int positionInGroup) {
    this.positionInGroup = positionInGroup;
  }

  public int getHeaderIcon() {
    return headerIcon;
  }

  public void setHeaderIcon(int headerIcon) {
    this.headerIcon = headerIcon;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }
}
