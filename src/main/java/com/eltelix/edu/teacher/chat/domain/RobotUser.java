/*
 * Chat user for a robot, with its username stored in lowercase.
 */
package com.eltelix.edu.teacher.chat.domain;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * 机器人
 */
public class RobotUser extends EaseUser {

  public RobotUser(String username) {
    super(username.toLowerCase());
  }
}
