package com.eltelix.edu.teacher;

/**
 * Interface for view of MVP
 *
 */
public interface BaseView<T> {

    /**
     * Set presenter which extended from BasePresenter interface
     */
    void setPresenter(T presenter);

}
