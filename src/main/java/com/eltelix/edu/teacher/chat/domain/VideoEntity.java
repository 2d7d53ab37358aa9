/*
 * Mutable holder for one video's title, duration, size, ID and path.
 */
package com.eltelix.edu.teacher.chat.domain;

/**
 * 视频的实体类
 */
public class VideoEntity {
  public String title;
  public int duration;
  public int size;
  public int ID;
  public String filePath;
}
