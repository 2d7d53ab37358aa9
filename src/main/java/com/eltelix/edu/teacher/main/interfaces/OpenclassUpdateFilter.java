/*
 * Callback passing period, subject and version id strings for an implementer to apply.
 */
package com.eltelix.edu.teacher.main.interfaces;

//声明接口
public interface OpenclassUpdateFilter {  

    public void updateData(String period, String subject, String versionId);    //定义接口中的通用方法，让接收这个接口的组件都必须实现这个方法，而具体实现方式由各个组件自己决定。
}
