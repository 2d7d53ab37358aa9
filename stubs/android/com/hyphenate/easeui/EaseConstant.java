// Stand-in for Easemob EaseUI's EaseConstant: the app extends it and uses none of its members.
package com.hyphenate.easeui;

public class EaseConstant {
}
