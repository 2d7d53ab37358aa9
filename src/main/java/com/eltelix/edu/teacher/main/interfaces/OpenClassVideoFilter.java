/*
 * Callback passing five filter strings: subject, grade, semester, version id and user tag.
 */
package com.eltelix.edu.teacher.main.interfaces;

//声明接口
public interface OpenClassVideoFilter {  
    public void filterData(String sub, String grade, String semester, String versionId, String userTag);    //定义接口中的通用方法，让接收这个接口的组件都必须实现这个方法，而具体实现方式由各个组件自己决定。
}
