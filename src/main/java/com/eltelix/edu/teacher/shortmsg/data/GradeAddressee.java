package com.eltelix.edu.teacher.shortmsg.data;

/**
 * A grade that can receive a message as a whole: the same fields as a personal addressee.
 */
public class GradeAddressee extends PersonalAddressee {
}
