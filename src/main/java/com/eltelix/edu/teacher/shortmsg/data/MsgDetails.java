/*
 * Data class with no fields or methods.
 */
package com.eltelix.edu.teacher.shortmsg.data;

public class MsgDetails {

}
