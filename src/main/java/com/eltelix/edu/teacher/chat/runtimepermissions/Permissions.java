package com.eltelix.edu.teacher.chat.runtimepermissions;

/**
 * 权限状态
 */
enum Permissions {
  /**
   * 允许权限
   */
  GRANTED,
  /**
   * 拒绝权限
   */
  DENIED,
  /**
   * 找不到权限
   */
  NOT_FOUND
}
